/*
 * Editable combo box whose list shows only the items that contain the typed text. defaultItems
 * holds the full list while the model holds the current filtered subset. keyReleased rebuilds the
 * model from defaultItems after each text change and opens the popup. keyPressed, with the popup
 * open, replaces the text with the prefix shared by all visible items when Tab is pressed. A
 * document filter tracks whether an input method is composing text, and both key handlers do
 * nothing during composition. The item-editing overrides keep defaultItems in step with the model.
 */
package com.belnonex.iflow.gui.xmluda;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.StyleConstants;

/**
 * 「コンボ・ボックスのオート補完」を実装するWidget.<br>
 * <p>
 * 入力した文字列を含む選択肢のみを採用し、表示します。<br>
 * <ul>
 * <li>スペルの途中の文字列に対しフィルタします</li>
 * <li>プロポーザルの表示/非表示は、キー入力で制御されます（コンボ・ボックスの操作性を変更します）</li>
 * </ul>
 * </p>
 */
public class FilteringCombo extends JComboBox implements KeyListener
{
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * 初期の選択肢 (addItemされた時に追加する)
     */
    private List defaultItems = null;

    /** キー入力制御用、直前の入力した文字列 */
    private String oldText = "";

    /** IMEオンフラグ */
    private boolean isImeOn = false;

    /**
     * 選択肢を持たないコンストラクタ
     */
    public FilteringCombo()
    {
        defaultItems = new ArrayList();
        init();
    }

    /**
     * 選択肢を指定して生成するコンストラクタ
     *
     * @param items
     */
    public FilteringCombo(final Object[] items)
    {
        super(items);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the add and
        // remove calls made by the overrides.
        defaultItems = new ArrayList(Arrays.asList(items));
        init();
    }

    /**
     * 選択肢を指定して生成するコンストラクタ
     *
     * @param items
     */
    public FilteringCombo(final Vector items)
    {
        super(items);
        // モデルと同じVectorを共有しないようにコピーする
        defaultItems = new ArrayList(items);
        init();
    }

    /**
     * 生成する際、既定の処理を行う。
     */
    private void init()
    {
        setKeyListener();
        setPopupListener();
        setDocumentFilter();
        // No item is preselected, so the editor starts empty instead of showing the first item.
        setSelectedIndex(-1);
        setEditable(true);
    }

    /**
     * フィルター用のキーリスナーを設定。
     */
    private void setKeyListener()
    {
        getEditor().getEditorComponent().addKeyListener(this);
    }

    /**
     * ポップアップ・リスナを設定する;<br>
     * ポップアップ時にTabキーによるフォーカス移動を無効化する.
     */
    private void setPopupListener()
    {
        // Focus traversal keys are turned off on the editor while the popup is visible, so Tab
        // reaches keyPressed as a completion key instead of moving focus; they are turned back on
        // when the popup hides or is cancelled.
        addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuCanceled(PopupMenuEvent e)
            {
                enableTabKey(false);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                enableTabKey(false);
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                enableTabKey(true);
            }

            private void enableTabKey(boolean b)
            {
                getEditor().getEditorComponent().setFocusTraversalKeysEnabled(!b);
            }
        });
    }

    /**
     * ドキュメント・フィルターを設定する
     */
    private void setDocumentFilter()
    {
        ((AbstractDocument)((JTextField)getEditor().getEditorComponent()).getDocument())
            .setDocumentFilter(new DocumentFilter()
            {
                public void insertString(FilterBypass fb, int offset, String string,
                    AttributeSet attr) throws BadLocationException
                {
                    super.insertString(fb, offset, string, attr);
                    // Only inserts and replaces update the flag; text composed by an input method
                    // carries ComposedTextAttribute, so it is true while composing and becomes
                    // false when committed text, or text with no attributes, arrives.
                    isImeOn = isImeOn(attr);
                }

                public void replace(FilterBypass fb, int offset, int length, String text,
                    AttributeSet attrs) throws BadLocationException
                {
                    super.replace(fb, offset, length, text, attrs);
                    isImeOn = isImeOn(attrs);
                }

                private boolean isImeOn(AttributeSet attr)
                {
                    if (attr == null)
                    {
                        return false;
                    }
                    return attr.isDefined(StyleConstants.ComposedTextAttribute);
                }
            });
    }

    /**
     * 選択肢を追加する（override）
     *
     * @param anObject 追加される選択肢
     */
    public void addItem(final Object anObject)
    {
        // The item goes into the current, possibly filtered, model and also onto the end of the
        // full list.
        super.addItem(anObject);
        defaultItems.add(anObject);
    }

    /**
     * 選択肢を追加する（override）
     *
     * @param anObject 挿入される選択肢
     * @param index 挿入先インデックス
     */
    public void insertItemAt(Object anObject, int index)
    {
        // While filtered, the model index is mapped to the position of the same item in the full list.
        int fullIndex = index;
        // The sizes differ only while a filter is active. Example: full list [a, ab, b, abc],
        // typed "ab", model [ab, abc]; insertItemAt(x, 1) finds "abc" at full index 3, giving [a,
        // ab, b, x, abc]; an index equal to the model size appends to the end of the full list.
        if (getItemCount() != defaultItems.size())
        {
            // The mapping must be done before super.insertItemAt shifts the model, or
            // getItemAt(index) would return the new item.
            fullIndex = index < getItemCount() ? defaultItems.indexOf(getItemAt(index)) : defaultItems.size();
        }
        super.insertItemAt(anObject, index);
        defaultItems.add(fullIndex, anObject);
    }

    /**
     * 選択肢を削除する（override）
     *
     * @param anObject 削除される選択肢
     */
    public void removeItem(Object anObject)
    {
        super.removeItem(anObject);
        defaultItems.remove(anObject);
    }

    /**
     * 全選択肢を削除する（override）
     */
    public void removeAllItems()
    {
        super.removeAllItems();
        defaultItems.clear();
    }

    /**
     * 選択肢を削除する（override）
     *
     * @param anIndex 削除される選択肢のインデックス
     */
    public void removeItemAt(int anIndex)
    {
        // The item is read before the model removal, because afterwards anIndex points at the next
        // item.
        Object item = getItemAt(anIndex);
        super.removeItemAt(anIndex);
        // anIndex refers to the model, which may be filtered, so the full list removes by value.
        defaultItems.remove(item);
    }

    /**
     * キーリスナー.<br>
     * キーを押した際、候補の共通部分で入力文字列を補完する。
     * <p>
     * 1. ポップアップが表示中<BR/>
     * 2. Tabキー<BR/>
     * 3. IME入力中でない<BR/>
     * 4. 全候補に共通する先頭部分が入力文字列より長い<BR/>
     * 5. 候補中の文字列と入力文字列が異なる<BR/>
     * 以上すべて満たす場合、以下の処理を行う：<BR/>
     * a. 入力している文字列を削除。<BR/>
     * b. 全候補に共通する先頭部分を代わりに表示する。<BR/>
     * c. キャレットの位置を移動。<BR/>
     * </p>
     */
    public void keyPressed(final KeyEvent evt)
    {
        // IME入力中であれば何もせずに戻る
        if (isImeOn)
        {
            return;
        }

        // TabキーかつPopup表示状態時以外処理しない
        if (!(isCompletionKeyPressed(evt) && isPopupVisible()))
        {
            return;
        }

        JTextField txtField = getTextField(evt);
        if (txtField == null)
        {
            return;
        }
        String txt = txtField.getText();
        String completedText = getCompletedString();
        // The shared prefix comes from the visible items, which are matched by substring, so it
        // can replace the text rather than extend it: with items "apple" and "applet", typing "pp"
        // and pressing Tab gives "apple".
        if (completedText.length() <= txt.length() || txt.equals(completedText))
        { //補完する文字列が無いときの処理
            return;
        }

        // テキスト変更
        txtField.setText(completedText);

        // キャレット移動
        txtField.setCaretPosition(completedText.length());
    }

    /**
     * フォーカスがあるTextFieldを返す
     *
     * @param evt キーイベントオブジェクト
     * @return TextFieldコントロール, 以外の場合、「null」を返す
     */
    private JTextField getTextField(final KeyEvent evt)
    {
        Object source = evt.getSource();
        if (!(source instanceof JTextField))
        {
            return null;
        }
        return ((JTextField)source);
    }

    /**
     * 「入力項目を確定」トリガーキーが押下されたかの判定。<br />
     * Tabキーで判定する
     *
     * @param evt キーイベントオブジェクト
     * @return true: 押下された; false: 他のキー
     */
    private boolean isCompletionKeyPressed(final KeyEvent evt)
    {
        return evt.getKeyCode() == KeyEvent.VK_TAB;
    }

    /**
     * 全項目に共通する先頭部分、ない場合、空の文字列.
     *
     * @return 全項目に共通する先頭部分、ない場合、空の文字列
     */
    private String getCompletedString()
    {
        // With a single visible item, the whole item is the completion.
        if (getItemCount() == 0)
        {
            return "";
        }
        else if (getItemCount() == 1)
        {
            return (String)getItemAt(0);
        }

        // コンボ・ボックスの先頭項目を省略形として推定し、照合
        //
        String item = (String)getItemAt(0);

        if (item == null || item.length() == 0)
        {
            return "";
        }

        int i = 1;
        // The loop grows the prefix of the first item while every item starts with it. Example:
        // apple, applet, application: "appl" passes and "apple" fails at i = 5, so substring(0, 4)
        // returns "appl". Every item must be a String.
        for (; i < item.length() + 1 && isAllItemsStartWith(item.substring(0, i)); i++)
        {
            continue;
        }

        return item.substring(0, i - 1);
    }

    /**
     * 「すべての項目が、引数が表す文字列で開始されている」判定.
     *
     * @param str 照合する文字列インスタンス
     * @return true: すべての項目が、引数が表す文字列で開始されているなら; false: それ以外の場合
     */
    private boolean isAllItemsStartWith(final String str)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            if (!((String)getItemAt(i)).startsWith(str))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * キーリスナー. キーを離した際、候補を絞り込みポップアップを表示する。<br>
     * <p>
     * 1. IME入力中でなく、ActionKeyでない時だけ有効<BR/>
     * 2. 入力文字列は変更無しなら何もせずに戻る<BR/>
     * 3.1. 候補のリストを取得 <BR/>
     * 3.2. 選択したリストを設定 <BR/>
     * 4. 選択候補が1つ以上の場合、自動的にポップアップ表示する <BR/>
     * </p>
     */
    public void keyReleased(final KeyEvent evt)
    {
        // IME入力中でなく、ActionKeyでない時だけ次の処理を行う；その他の場合、何もせずに戻る;
        if (isImeOn || evt.isActionKey())
        {
            // Action keys such as arrows and function keys are ignored, so moving through the list
            // does not refilter it.
            return;
        }

        JTextField txtField = getTextField(evt);
        if (txtField == null)
        {
            return;
        }

        String txt = txtField.getText();
        // oldText stops a refilter on keys that leave the text unchanged, such as Shift; after a
        // Tab completion the next release sees new text and filters by the completed text.
        if (txt.equals(oldText))
        {
            // 入力文字列は変更無しの場合、何もせずに戻る
            return;
        }

        oldText = txt;

        // Rebuilding the model auto-selects its first item, which overwrites the editor text; the
        // typed text and caret saved here are put back afterwards.
        int oldCaretPos = txtField.getCaretPosition();

        updateItems(getCandidates(txt));

        txtField.setText(txt);
        txtField.setCaretPosition(oldCaretPos);
    }

    /**
     * リストから新アイテムリストを生成、ポップアップを表示する.
     * 
     * @param items 新アイテムリスト
     */
    private void updateItems(final List items)
    {
        // The super methods change only the model; the overridden ones would also clear and refill
        // defaultItems and lose the full list.
        hidePopup();
        super.removeAllItems();
        for (Object o : items)
        {
            super.addItem(o);
        }
        // The popup is reopened only when something matches.
        if (getItemCount() > 0)
        {
            showPopup(); // ないときに呼び出すとpopupがちらちら表示される
        }
    }

    /**
     * 入力文字列を含むの項目の候補リストを返す
     *
     * @param txt 入力文字列
     * @return 候補リスト
     */
    private List getCandidates(final String txt)
    {
        if (txt.length() == 0)
        {
            // Empty text shows every item; the full list itself is returned, and updateItems only
            // reads it.
            return defaultItems;
        }

        List list = new ArrayList();
        for (String item : (List<String>)defaultItems)
        {
            // Matching is case-sensitive and anywhere in the item: "pl" matches "apple".
            if (item.indexOf(txt) != -1)
            {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 何もしない
     */
    public void keyTyped(KeyEvent e)
    {
        ;
    }
}
