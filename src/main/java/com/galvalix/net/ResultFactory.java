/*
 * Wraps a message and a data string in a serializable Result. create always sets code to 0, and
 * Result lets callers read and replace the message but only read the data.
 */
package com.galvalix.net;

import java.io.Serializable;

public final class ResultFactory {
    public static Result create(String message, String data) {
        Result r = new Result();
        r.code = 0;
        r.message = message;
        r.data = data;
        return r;
    }

    public static final class Result implements Serializable {
        private int code = 0;
        private String data = "";
        private String message = "";

        public final String getMessage() {
            return message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final String getData() {
            return data;
        }
    }
}
