/*
 * Selects classes whose matching methods get a TraceMain.log call at entry, and wraps them in
 * MethodLogCV. Matching tries the hook_mlog patterns in list order, then the superclass name as an
 * exact key, then each declared interface name, and returns at the first hit. No enable switch is
 * read here, so only empty lists keep classes unchanged.
 */
package valvadex.agent.asm;

import java.util.HashMap;
import java.util.List;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.Opcodes;

public class MethodLogASM  extends IASM implements Opcodes{
	private List<HookingSet> target = HookingSet.getHookingMethodSet(ConfHook.hook_mlog_patterns);
	private HashMap<String, HookingSet> supers = HookingSet.getHookingClassMethodSet(ConfHook.hook_mlog_supers);
	private HashMap<String, HookingSet> interfaces = HookingSet.getHookingClassMethodSet(ConfHook.hook_mlog_interfaces);
	
	public void reserved(ReservedSet classSet) {
		classSet.addClass(target);
	}
	

	public ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc) {
		for (int i = 0; i < target.size(); i++) {
			HookingSet mset = target.get(i);
			if (mset.classMatch.include(className)) {
				return new MethodLogCV(cv, mset, className);
			}
		}
			
		HookingSet mset = supers.get(classDesc.superName);
		if (mset != null)
			return new MethodLogCV(cv, mset, className);
		
		// Interfaces are checked only when some are configured and the class declares any.
		if (interfaces.size() > 0 && classDesc.interfaces != null) {
			for (int i = 0; i < classDesc.interfaces.length; i++) {
				mset = interfaces.get(classDesc.interfaces[i]);
				if (mset != null) {
					return new MethodLogCV(cv, mset, className);
				}
			}
		}
		return cv;
		
	}
	
}
