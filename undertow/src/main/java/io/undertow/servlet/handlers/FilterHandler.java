package io.undertow.servlet.handlers;

import io.undertow.servlet.spec.HttpServletRequestImpl;
import io.undertow.servlet.spec.HttpServletResponseImpl;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.undertow.RequestUndertow;
import valvadex.agent.undertow.ResponseUndertow;
import valvadex.agent.undertow.WeaveConf;

@Weaving
public class FilterHandler {

	@Weaving
	private static class FilterChainImpl  implements FilterChain {

		public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
			TraceContext traceContext = null;
			Throwable thr=null;
			// Only Undertow's own request and response classes are traced, and only while
			// springboot_undertow_enabled is set. Others pass through, with traceContext left null.
			if (WeaveConf.springboot_undertow_enabled && request instanceof HttpServletRequestImpl && response instanceof HttpServletResponseImpl) {
				RequestUndertow requestUndertow = new RequestUndertow((HttpServletRequestImpl) request);
				ResponseUndertow responseUndertow = new ResponseUndertow((HttpServletResponseImpl) response);
				traceContext = TxTrace.startHttpTx(requestUndertow, responseUndertow);
			}
			try {
				OriginMethod.call();
			}catch(Throwable e) {
				// Keeps the throwable so the transaction end can report it. The rethrow leaves the
				// chain's behaviour unchanged.
				thr=e;
				throw e;
			}
			finally {
				// This runs on both normal return and exception, so every started transaction is
				// ended.
				if (traceContext != null) {
					TxTrace.endHttpTxAnyway(traceContext,thr);
				}
			}
		}
	}
}
