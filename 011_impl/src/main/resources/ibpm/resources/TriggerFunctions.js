// Script commands of the server (setting JSExtCmdsFile), loaded by server.impl.JavaScriptUtil into
// the shared scope. The trigger scripts that model.wfcore.TriggerHelperStruct writes call them;
// they run with the caller's scope, where JavaScriptUtil has defined "pi" (process instantiator),
// "piLocator" (process locator) and "piObj" (process instance).

// Marks the parts of a trigger script (conditions, data maps, choices) for the designer; does nothing.
function noOp() {
}

// The process instantiator for a new instance of the process definition pdId.
function getProcessInstantiator(pdId) {
    pi.setProcDef(String(pdId));
    return pi;
}

// The process locator for instances of process definition pdId waiting in activity adId.
function getProcessLocator(pdId, adId) {
    piLocator.setProcDef(String(pdId));
    piLocator.setActDef(String(adId));
    return piLocator;
}

// The running process instance piId.
function getProcessInstance(piId) {
    piObj.setProcInst(String(piId));
    return piObj;
}
