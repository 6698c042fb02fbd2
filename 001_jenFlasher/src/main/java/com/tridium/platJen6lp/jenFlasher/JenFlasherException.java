package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

/**
 * A command or file error of JenFlasher or JenFlashScripter. Interactive sessions print it and
 * keep reading; scripts stop on it.
 */
public class JenFlasherException extends IOException
{
	public JenFlasherException(String msg)
	{
		super(msg);
	}
}
