// Stand-in for the device's OpenGL ES driver (not a renderer): a GL10 whose calls draw nothing; glGetString names the stand-in.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL10 {
	public static final String NAME = "stand-in GL";

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (type == String.class)
					return NAME;
				return type == int.class ? Integer.valueOf(0) : null;
			}
		});
	}
}
