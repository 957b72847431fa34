/*
 * Always builds from the dependencies sent in the login context with resolving enabled, never
 * looking at installed versions, so missing files are downloaded unless downloads are disabled.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoginContext;
import com.melmetra.login.resolver.ResolveException;
import com.melmetra.login.resolver.ResolverContext;

public class ResolvingStrictClientProcessBuilder extends ResolvingClientProcessBuilder {

	public ResolvingStrictClientProcessBuilder(LoginContext loginContext, ResolverContext resolverContext) {
		super(loginContext, resolverContext);
	}


	@Override
	public ClientProcess build() throws ResolveException, InterruptedException {
		return build(loginContext.getClientDependencies(), true);
	}
}
