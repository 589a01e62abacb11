/*
 * Wraps one presentation data object for drag and drop under a single custom flavor; a drop target
 * lists the offered flavors, checks that this one is supported, and then gets back the same object
 * given to the constructor.
 */
package com.zallador.xbridge.gui.exc.custom;

import com.zallador.fresno.base.uis.UISPresentationData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An element of the design tool's tree being dragged: its presentation data, in the
 * {@link #TREE_PATH_FLAVOR}.
 */
public class EXTransferableTreeNode implements Transferable
{
    /**
     * A drop target must ask for this constant or an equal flavor, or getTransferData refuses.
     */
    public static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(UISPresentationData.class, "Tree Path");

    private UISPresentationData _data;

    public EXTransferableTreeNode(UISPresentationData data)
    {
        _data = data;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { TREE_PATH_FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return TREE_PATH_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        // Any other flavor is refused with the standard exception, never a null result.
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return _data;
    }
}
