/*
 * Supplies one shared UDAEnabledStrategy whose check reports every data item reference as enabled,
 * with no filtering.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.DataItemRef;

public final class AllUdaEnabledStrategy implements UDAEnabledStrategy{
    private static AllUdaEnabledStrategy INSTANCE = new AllUdaEnabledStrategy(); 
    
    public static UDAEnabledStrategy getInstance(){
        return INSTANCE;
    }
    
    private AllUdaEnabledStrategy(){
        
    }
    @Override
    public boolean isEnable(DataItemRef udaRef) {
        return true;
    }
}
