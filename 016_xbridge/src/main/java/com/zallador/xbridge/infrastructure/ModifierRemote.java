package com.zallador.xbridge.infrastructure;

/**
 * Fernverfügbarer Interface für {@link Modifier}.
 * 
 * @see com.zallador.xbridge.infrastructure.Modifier
 */
public interface ModifierRemote
	extends
		ComponentRemote,
		Modifier
{
}
