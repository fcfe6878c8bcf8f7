/*
 * Kinds of source a MediaPlayerWrapper may hold; NONE means none set.
 */
package com.mivorio.dev295341.app289377;

public enum DataSourceType
{
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI;

	private DataSourceType()
	{
	}
}
