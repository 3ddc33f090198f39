/*
 * Small bytecode helpers: the shortest integer push, an initializer test, and dotted method names,
 * where a/b/C, run and ()V give a.b.C.run()V.
 */
package valvadex.agent.asm.util;

import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;

public class AsmUtil implements Opcodes {
	public static void PUSH(MethodVisitor mv, int value) {
		// ICONST_0 + value also reaches ICONST_M1 for -1. A value of 100 takes BIPUSH, 1000 takes
		// SIPUSH and 70000 takes LDC.
		if (value >= -1 && value <= 5)
			mv.visitInsn(ICONST_0 + value);
		else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
			mv.visitIntInsn(BIPUSH, value);
		else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
			mv.visitIntInsn(SIPUSH, value);
		else
			mv.visitLdcInsn(value);
	}

	public static boolean isInitMethod(String name) {
		return "<init>".equals(name) || "<clinit>".equals(name);
	}

	public static String makeMethodFullName(String className, String name, String desc) {
		return className.replace('/', '.') + "." + name + desc;
	}
}
