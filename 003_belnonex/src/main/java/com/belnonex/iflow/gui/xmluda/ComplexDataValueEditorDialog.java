/*
 * Dialog for editing a complex (XML) UDA value as text. The text area starts with the value passed
 * to the constructor. It can be filled from a chosen .xml file or from an initial value generated
 * from the schema directory and custom UDA type set by the caller. On OK the text is converted by
 * ComplexUDAHelper; only when that succeeds is the result stored for getText and the dialog
 * closed. A generated value and any error message are kept in fields, so later clicks of the
 * generate button reuse them rather than starting over.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.gui.util.CustomUDAInitialValueGenerator;
import com.belnonex.iflow.gui.util.GUIInfoHolder;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.XPathGenerator;
import com.belnonex.iflow.utilities.ComplexUDAHelper;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.xmlbeans.XmlException;

/**
 * 複合UDAを編集するダイアログ<br />
 */
public class ComplexDataValueEditorDialog extends ValueEditorDialog
{
    /** serial ver. uid. */
    private static final long serialVersionUID = 1L;

    /** 編集対象の文字列 */
    private final String inputStr;

    /** 初期値自動生成ボタン */
    private final JButton generateButton;

    /** 出力文字列 */
    private String outputStr;

    /** エラーメッセージ */
    private String errorMessage = "";

    /** XPATH自動生成後の初期値 */
    private String generatedValue = "";

    /** UDAタイプ */
    private String type = "";

    /** 編集対象のスキーマディレクトリ */
    private File schemaDir;

    /**
     * 
     * @param owner
     * @param editStr 初期値
     */
    public ComplexDataValueEditorDialog(final Frame owner, final String editStr)
    {
        // The base class builds the common layout; buildUI runs before generateButton is assigned,
        // so anything it calls back into sees that final field as null.
        super(owner);
        inputStr = editStr;

        buildUI(0);

        // The button is 100 px wide with a 20 px right margin at y = 50; with a 500 px dialog
        // width it lands at x = 380.
        generateButton = new JButton(msgCat.getMsg("button.generate.text"));
        generateButton.addActionListener(this);
        generateButton.setBounds(DIALOG_WIDTH - 100 - 20, 50, 100, 25);
        valuePanel.add(generateButton);
    }

    /**
     * カスタムUDA型を設定します
     *
     * @param aType カスタムUDA型
     */
    public void setCustomUDAType(final String aType)
    {
        type = aType;
    }

    /**
     * スキーマディレクトリを設定します
     *
     * @param aSchemaDir スキーマディレクトリ
     */
    public void setSchemaDir(final File aSchemaDir)
    {
        schemaDir = aSchemaDir;
    }

    /**
     * XMLUDAの初期値を作成します
     *
     * @return 作成処理ステータス 作成できた場合は true
     */
    private boolean createXmlInitialValue()
    {
        // Generation needs both a non-empty type and an existing directory; failing either returns
        // false quietly, with no error dialog.
        if (type == null || type.length() == 0)
        {
            return false;
        }

        if (schemaDir == null || !schemaDir.isDirectory())
        {
            return false;
        }

        // The XPaths found for the type in the schema files are turned into the initial value; a
        // success is cached in generatedValue for later clicks.
        XPathGenerator xg = new XPathGenerator(true);
        try
        {
            final java.util.List elements = xg.getXPaths(schemaDir, type);
            generatedValue = CustomUDAInitialValueGenerator.getValue(elements, type);
            return true;
        }
        catch (XmlException ex)
        {
            // Storing the message in errorMessage makes it sticky: performGenerateButtonClick
            // checks it first and shows it again on every later click.
            errorMessage = msgCat.getMsg("failure.xpath.generation") + WindowUtil.NEWLINE
                + "(" + ex.toString() + ")";
            showErrorMessageDialog();
            return false;
        }
        catch (IOException ex)
        {
            errorMessage = ex.toString();
            showErrorMessageDialog();
            return false;
        }
    }

    /**
     * エラーメッセージを設定します
     *
     * @param errMsg エラーメッセージ
     */
    public void setErrorMessage(final String errMsg)
    {
        errorMessage = errMsg;
    }

    // @see
    // com.belnonex.iflow.gui.xmluda.ValueEditorDialog#actionPerformed(java.awt.
    // event.ActionEvent)
    @Override
    public void actionPerformed(final ActionEvent evt)
    {
        // The event is still passed to the base class afterwards, so the base class's own buttons
        // are handled there.
        if (evt.getSource() == generateButton)
        {
            performGenerateButtonClick();
        }
        super.actionPerformed(evt);
    }

    /**
     * 初期値自動生成ボタン押下時のアクションを処理します
     */
    protected void performGenerateButtonClick()
    {
        // Nothing in this class resets errorMessage, so once it is set, by setErrorMessage or a
        // failed generation, generation is never attempted again in this dialog.
        if (errorMessage.length() != 0)
        {
            showErrorMessageDialog();
            return;
        }

        // Generation runs only while no value is cached; an empty generated result counts as not
        // cached and is retried on the next click.
        if (generatedValue.length() == 0)
        {

            if (!createXmlInitialValue())
            {
                return;
            }
        }

        // Skipped when the text already equals the generated value or the user declines to
        // overwrite.
        if (!isNeedSetGeneratedValue())
        {
            return;
        }

        valueTextArea.setText(generatedValue);
    }

    /**
     * 生成した初期値をセットする必要があるの場合はtrueを返します
     *
     * @return trueの場合、生成した初期値をセットする必要あり
     */
    private boolean isNeedSetGeneratedValue()
    {
        // The current text is trimmed before comparing, so a value that differs only in
        // surrounding whitespace counts as unchanged and an all-blank area counts as empty.
        final String currentValue = valueTextArea.getText().trim();
        if (currentValue.equals(generatedValue))
        {
            return false;
        }
        else if (currentValue.length() == 0)
        {
            // データは未入力の場合、確認メッセージを行わずに生成した値をそのままセット
            return true;
        }
        else
        {
            // Any non-empty text that differs from the generated value is overwritten only after
            // confirmation; only a return of 1 from the dialog allows it.
            return showOverwriteConfirmDialog() == 1;
        }

    }

    /**
     * エラーメッセージダイアログを表示します
     */
    private void showErrorMessageDialog()
    {
        WindowUtil.errDlg("", errorMessage);
    }

    /**
     * 初期値自動生成上書き確認ダイアログを表示します
     *
     * @return 押下ボタン
     */
    private int showOverwriteConfirmDialog()
    {
        final String message = msgCat.getMsg("confirm.generating.initialXML");
        return WindowUtil.showMsgDlg(null, message, message, 2, 4);
    }

    /**
     * 編集結果の出力文字列を返す
     *
     * @return 編集結果の出力文字列
     */
    public String getText()
    {
        // Stays null unless OK succeeded, so a cancelled or closed dialog yields null here.
        return outputStr;
    }

    @Override
    protected String setValueTextArea() throws Exception
    {
        // A null starting value shows as an empty text area.
        if (inputStr == null)
        {
            return "";
        }
        return inputStr;
    }

    @Override
    protected void performCancelButtonClick()
    {
        // outputStr is left untouched, which is how callers see a cancel through getText.
        dispose();
    }

    @Override
    protected void performOkButtonClick()
    {
        String text = valueTextArea.getText();
        try
        {
            // dispose comes after the conversion, so when the conversion throws the dialog stays
            // open with the user's text for correction.
            outputStr = ComplexUDAHelper.internalizeUdaValue(text);
            dispose();
        }
        catch (Exception e)
        {
            Throwable th = e.getCause().getCause();
            WindowUtil.errDlg(
                "",
                msgCat.getMsg("dialog.customvalueeditor.message.content-not-wellformed")
                    + WindowUtil.NEWLINE + "(" + th.toString() + ")");
        }
    }

    @Override
    protected void performBrowseButtonClick()
    {
        JFileChooser fc = createFileChooser();

        int ret = fc.showOpenDialog(this);
        File file = fc.getSelectedFile();

        // A file is read only when the user approved and a file is selected.
        if (ret == JFileChooser.APPROVE_OPTION && file != null)
        {
            // 最後にブラウズしたディレクトリを記録
            GUIInfoHolder.setBrowseDir(file.getParent());

            FileReader in = null;
            BufferedReader reader = null;

            try
            {
                in = new FileReader(file);
                reader = new BufferedReader(in);
                String readText = "";
                String line = null;

                // Lines are joined with "\n", so CRLF files are normalised and the last line
                // always ends with a newline.
                while ((line = reader.readLine()) != null)
                {
                    readText += line + "\n";
                }
                valueTextArea.setText(readText);
                // The caret moves to the start so the top of the loaded file is visible.
                valueTextArea.setCaretPosition(0);

            }
            catch (FileNotFoundException e1)
            {
                WindowUtil
                    .errDlg("",
                            msgCat.getMsg("dialog.xmleditor.message.file-not-found")
                                + WindowUtil.NEWLINE + "(" + e1.toString() + ")");
                return;
            }
            catch (Exception e2)
            {
                WindowUtil.errDlg("", e2.toString());
                return;
            }
            finally
            {
                // Both readers are closed on every path, errors included; failures while closing
                // are ignored so they cannot hide the read result.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * ファイルチューザーを作成
     *
     * @return ファイルチューザー
     */
    private JFileChooser createFileChooser()
    {
        // The chooser always starts in the working directory; the directory stored above is not
        // used here.
        JFileChooser chooser = new JFileChooser(".");

        chooser.setDialogTitle(msgCat.getMsg("Select XML File"));

        XMLFileSelectFilter filter = new XMLFileSelectFilter();
        chooser.setFileFilter(filter);

        return chooser;
    }

    @Override
    protected String getDialogTitle(int type)
    {
        return msgCat.getMsg("Custom UDA Value Editor");
    }

    @Override
    protected String getSubTitle(int type)
    {
        return msgCat.getMsg("UDA Value");
    }

    @Override
    protected void doOtherLayout(int width, int tmp, int lineHeight, int lineMargin)
    {
        // Guards the case where layout is requested before the constructor has assigned
        // generateButton.
        if (generateButton == null)
        {
            return;
        }
        generateButton.setBounds(width - 100 - 20, 50, 100, 25);
    }

    /**
     * XMLファイル選択フィルタークラス
     */
    private class XMLFileSelectFilter extends FileFilter
    {
        /*
         * 拡張子がXMLか判断
         *
         * @see
         * javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        public boolean accept(File aFile)
        {
            final String name = aFile.getName();
            // The match is case-sensitive: "data.xml" is offered, "data.XML" is not.
            if (name.endsWith(".xml"))
            {
                return true;
            }
            // Directories are kept so the user can browse into them.
            return aFile.isDirectory();
        }

        /*
         * 説明文取得
         *
         * @return 説明文
         *
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        public String getDescription()
        {
            return msgCat.getMsg("dialog.complexdatatypevalueeditordialog.filter.description");
        }
    }
}
