/*
 * Picks the methods to instrument. visitMethod passes a method through untouched unless it has a
 * visitor, its name or name plus descriptor matches the HookingSet, and it is not a constructor or
 * class initializer; hook then wraps it. MStatCV overrides hook to record statistics instead.
 */
package valvadex.agent.asm;

import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.trace.TraceMain;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;

/** A throw out of a hooked method becomes the running transaction's error; the throw goes on unchanged. */
class MethodErrorCV extends ClassVisitor implements Opcodes {
	private HookingSet mset;

	public MethodErrorCV(ClassVisitor cv, HookingSet mset, String className) {
		super(IASM.API, cv);
		this.mset = mset;
	}

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		if (mv == null || mset.isA(name, desc) == false || AsmUtil.isInitMethod(name))
			return mv;
		return hook(access, name, desc, mv);
	}

	protected MethodVisitor hook(int access, String name, String desc, MethodVisitor mv) {
		// The wrapper keeps MStatMV's code but swaps its start call for TraceMain.startError,
		// which takes no arguments, so this start call does not use the index 0.
		return new MStatMV(access, desc, mv, 0) {
			protected void pushStart() {
				mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(TraceMain.class), "startError", "()Ljava/lang/Object;", false);
			}
		};
	}
}
