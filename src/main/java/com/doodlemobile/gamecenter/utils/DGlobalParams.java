/*
 * Two status constants, 1 and -1, that results are compared against.
 */
package com.doodlemobile.gamecenter.utils;

public class DGlobalParams {
	public static final int Client_SUCCESS = 1;
	public static final int Client_ERROR = -1;
}
