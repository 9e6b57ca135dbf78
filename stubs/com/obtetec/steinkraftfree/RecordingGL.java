// Stand-in for the GL context (GL10) that a device's GL thread hands the Renderer: records each GL call with its arguments.
package com.obtetec.steinkraftfree;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL {
	public final List<String> calls=new ArrayList<>();
	private int names;
	public final GL10 gl=(GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
		if (m.getName().equals("glGenTextures"))
			for(int i=0; i<(int)a[0]; i++) ((int[])a[1])[(int)a[2] + i]=++names;
		StringBuilder s=new StringBuilder(m.getName());
		for(Object o : a==null ? new Object[0] : a) s.append(' ').append(o instanceof int[] ? Arrays.toString((int[])o) : o);
		calls.add(s.toString());
		return m.getReturnType()==int.class ? 0 : null;
	});
}
