/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.lanretia.filereader.listener;

public interface IEMMFileOpenAction {
	
}
