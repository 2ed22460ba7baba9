package com.zallaren.common.tool;

/**
 * Outcome of a settings import or an activation request.
 */
public enum ResultCode {
	SUCCESS,
	UNKNOWN_ERROR,
	EMPTY_XML,
	MALFORMED_XML,
	ILLEGAL_NODE,
	INVALID_INPUT,
	EXCEED_TRIAL_LIMIT,
	INCOMPATIBLE_PRODUCT,
	INCOMPATIBLE_PLATFORM,
	FILE_NOT_FOUND,
	FILE_IS_EMPTY
}
