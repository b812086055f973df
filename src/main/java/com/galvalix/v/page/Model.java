/*
 * Empty serializable base for entity classes, giving them Serializable and a public no-argument
 * constructor.
 */
package com.galvalix.v.page;

import java.io.Serializable;

/**
 * 可序列化的实体基类
 */
public abstract class Model implements Serializable {

	public Model() {
	}
}
