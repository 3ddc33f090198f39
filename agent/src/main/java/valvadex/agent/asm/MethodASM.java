/*
 * Decides, for each loaded class, whether to wrap its ClassVisitor in a MethodCV for general
 * method hooking, and with which HookingSet. Three sources are built from ConfHook once per
 * instance: pattern sets matched against the class name, sets keyed by superclass name, and sets
 * keyed by interface name. The weaving map WeavingHookSet.method is consulted ahead of all three.
 * reserved hands the pattern sets to a ReservedSet.
 */
package valvadex.agent.asm;

import java.util.HashMap;
import java.util.List;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.asm.util.HookingSetUtil;
import valvadex.agent.asm.weaving.WeavingHookSet;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.util.StrMatch;

public class MethodASM extends IASM implements Opcodes {

	private List<HookingSet> target = HookingSet.getHookingMethodSet(ConfHook.hook_method_patterns);
	private HashMap<String, HookingSet> supers = HookingSet.getHookingClassMethodSet(ConfHook.hook_method_supers);
	private HashMap<String, HookingSet> interfaces = HookingSet.getHookingClassMethodSet(ConfHook.hook_method_interfaces);

	public void reserved(ReservedSet classSet) {
		classSet.addClass(target);
	}

	private boolean hasConf;

	public MethodASM() {
		// Field initializers above have already run, so the three collections are filled; when
		// this is false only weaving entries can still enable hooking.
		hasConf=target.size() > 0 || supers.size() > 0 || interfaces.size() > 0;
	}

	private List<StrMatch> ignoreClassPattern = HookingSetUtil.getMatchList(ConfHook.hook_method_ignore_class_patterns);

	public ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc) {
		if (!ConfHook.hook_methods_enabled)
			return cv;

		// With no configured set and an empty weaving map no class can match, so the per-class
		// checks below are skipped.
		if(!hasConf && WeavingHookSet.method.size()==0 ) 
			return cv;
		
		// The exact-name ignore test runs before the ignore patterns; either one leaves the class
		// untouched.
		if (ConfHook.isIgnoreMethodClass(className))
			return cv;

		if( ignoreClassPattern.size() > 0) {
			for(int i=0;i<ignoreClassPattern.size();i++) {
				StrMatch sm = ignoreClassPattern.get(i);
				if(sm.include(className))
					return cv;
			}
		}

		// A weaving entry for the exact class name wins over every configured source.
		HookingSet hset = WeavingHookSet.method.get(className);
		if (hset != null) {
			return new MethodCV(cv, hset, className);
		}

		// Patterns are tried in list order and the first match returns, so an earlier pattern
		// shadows later ones for the same class.
		for (int i = 0; i < target.size(); i++) {
			HookingSet mset = target.get(i);
			if (mset.classMatch.include(className)) {
				return new MethodCV(cv, mset, className);
			}
		}

		HookingSet mset = supers.get(classDesc.superName);
		if (mset != null) {
			return new MethodCV(cv, mset, className);
		}

		// Interfaces are tried in declaration order, and only the names listed in classDesc are
		// looked up.
		if (interfaces.size() > 0 && classDesc.interfaces != null) {
			for (int i = 0; i < classDesc.interfaces.length; i++) {
				mset = interfaces.get(classDesc.interfaces[i]);
				if (mset != null) {
					return new MethodCV(cv, mset, className);
				}
			}
		}
		return cv;
	}
}
