package com.tridium.platJen6lp.jenFlasher;

/**
 * An error reported by JennicBootLdr: a request the boot loader refused or did not answer, or
 * one that could not be sent (a bad sector number, data that will not fit). It is a
 * JenFlasherException, so an interactive session prints it and goes on.
 */
public class JennicBootLdrException extends JenFlasherException
{
	public JennicBootLdrException(String msg)
	{
		super(msg);
	}
}
