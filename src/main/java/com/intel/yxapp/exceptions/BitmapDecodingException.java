/*
 * Throwable subclass that carries only a detail message; it extends Throwable directly, not
 * Exception.
 */
package com.intel.yxapp.exceptions;

public class BitmapDecodingException extends Throwable {

					public BitmapDecodingException(String detailMessage) {
						super(detailMessage);
					}
                 }
