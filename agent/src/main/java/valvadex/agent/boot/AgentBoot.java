/*
 * Starts the agent both at JVM launch and on attach. It loads weaving plugins, registers one
 * retransform-capable transformer for every hook, then retransforms the already loaded classes
 * that the hooks reserve. A class that fails is logged as A102, and the rest continue.
 */
package valvadex.agent.boot;

import java.lang.instrument.Instrumentation;
import java.util.Arrays;
import java.util.List;

import valvadex.agent.AgentTransformer;
import valvadex.agent.Logger;
import valvadex.agent.asm.IASM;
import valvadex.agent.asm.JDBCPreparedStatementASM;
import valvadex.agent.asm.MethodASM;
import valvadex.agent.asm.MethodErrorASM;
import valvadex.agent.asm.MethodLogASM;
import valvadex.agent.asm.MethodStatASM;
import valvadex.agent.asm.ReservedSet;
import valvadex.agent.asm.weaving.WeavingASM;

public class AgentBoot {
	/**
	 * True only through premain; the JDBC hooks read it to tell whether statement classes can
	 * carry the parameter field.
	 */
	public static boolean pre_main;

	public static void premain(String args, Instrumentation inst) {
		pre_main = true;
		agentmain(args, inst);
	}

	public static void agentmain(String args, Instrumentation inst) {
		Logger.println("BOOT", "valvadex agent start pre_main=" + pre_main);
		// Plugins are read before the transformer exists, so the first transform already knows
		// them.
		WeavingASM.load(inst);
		// The weaver comes first, so it sits next to the writer and the other hooks wrap the kept original.
		List<IASM> asms = Arrays.asList(new WeavingASM(), new MethodASM(), new MethodErrorASM(), new MethodLogASM(),
				new MethodStatASM(), new JDBCPreparedStatementASM());
		ReservedSet reserved = new ReservedSet();
		for (IASM asm : asms)
			asm.reserved(reserved);
		inst.addTransformer(new AgentTransformer(asms), true);
		for (Class<?> c : inst.getAllLoadedClasses()) {
			if (inst.isModifiableClass(c) && reserved.include(c)) {
				try {
					inst.retransformClasses(c);
					Logger.println("RETRANSFORM", c.getName());
				} catch (Throwable t) {
					Logger.println("A102", c.getName() + " " + t);
				}
			}
		}
	}
}
