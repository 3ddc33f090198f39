package valvadex.agent.asm;

import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.trace.MethodStat;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;

/** Stat names come from matchName, so the classes of one interface or superclass add to one row. */
class MStatCV extends MethodErrorCV {
	private String matchName;

	public MStatCV(ClassVisitor cv, HookingSet mset, String className, String matchName) {
		super(cv, mset, className);
		this.matchName = matchName;
	}

	protected MethodVisitor hook(int access, String name, String desc, MethodVisitor mv) {
		return new MStatMV(access, desc, mv, MethodStat.index(AsmUtil.makeMethodFullName(matchName, name, desc)));
	}
}
