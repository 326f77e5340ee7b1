// Stand-in for Xuggler's com.xuggle.ferry.JNIMemoryManager: the jcodec-based stand-in keeps its pictures
// in Java-owned buffers, so no memory model changes anything and gc() has nothing to collect.
package com.xuggle.ferry;

public class JNIMemoryManager {
	public enum MemoryModel { NATIVE_BUFFERS }

	private static final JNIMemoryManager mgr = new JNIMemoryManager();

	public static JNIMemoryManager getMgr() {
		return mgr;
	}

	public static void setMemoryModel(MemoryModel model) {
	}

	public void gc() {
	}
}
