/*
 * _AbstractMenuActivity calls clearMemory on each screen that implements this interface just
 * before finishing it.
 */
package com.evnevo.macautourism;

public interface _MemoryManage {
	void clearMemory();
	
}
