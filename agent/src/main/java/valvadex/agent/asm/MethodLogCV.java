/*
 * Filters the methods of a class chosen by MethodLogASM and wraps each accepted one in MethodLogMV
 * together with its full name.
 */
package valvadex.agent.asm;

import valvadex.agent.Logger;
import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.asm.util.HookingSet;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;

class MethodLogCV extends ClassVisitor  implements Opcodes{
	private String className;
	private HookingSet mset;
	public MethodLogCV(ClassVisitor cv, HookingSet mset, String className) {
		super(IASM.API, cv);
		this.mset = mset;
		this.className=className;
		// Logs the class name under the MLOG-BCI tag each time a class is wrapped, so the log
		// shows which classes were rewritten.
		Logger.println("MLOG-BCI", className);
	}

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		if (mv == null || mset.isA(name, desc) == false)
			return mv;
		// Names beginning with "<" are the constructors and the static initializer, which are left
		// as they are.
		if(name.startsWith("<")) //constructor, initializer
			return mv;
		String fullname = AsmUtil.makeMethodFullName(className, name, desc);
		return new MethodLogMV(access, name, desc, fullname, mv);
	}
}
