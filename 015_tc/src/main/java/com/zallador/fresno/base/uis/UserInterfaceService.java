package com.zallador.fresno.base.uis;

/**
 * The user interface server: tools log in through its gatekeeper, bound in the RMI registry under
 * {@link #GATE_KEEPER_NAME}.
 */
public interface UserInterfaceService {
    String GATE_KEEPER_NAME = "UISGateKeeper";
}
