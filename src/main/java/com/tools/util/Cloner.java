/*
 * Deep-copies an object by writing it with Java serialization to an in-memory byte array and
 * reading it back, so the copy shares no objects with the source.
 */
package com.tools.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 对对象进行操作的工具类。 */
public final class Cloner {
	/** 进行深拷贝。 */
	public static Object deepCopy(Object src) {
		// Stays null when writing or reading fails, for example when any object in the graph is
		// not Serializable.
		Object result = null;

		try {
			// 将对象src写入流
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
			objectOut.writeObject(src);
			objectOut.flush();
			objectOut.close();
			// 将对象从流中取出result
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
			ObjectInputStream objectIn = new ObjectInputStream(byteIn);
			result = objectIn.readObject();
		}
		catch (IOException ex) { ex.printStackTrace(); }
		catch (ClassNotFoundException ex) { ex.printStackTrace(); }

		return result;
	}
}
