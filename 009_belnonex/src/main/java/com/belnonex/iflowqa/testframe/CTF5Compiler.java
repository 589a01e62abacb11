/*
 * Turns an XML test script into a Java test-driver source file. main checks the source and output
 * folders, then runs a new compiler object for each .xml file in the source folder. convertOneFile
 * parses the XML and walks its elements depth first with searchForTest, which records every test
 * element along with the current suite and task names and collects the classes the tests use. It
 * then writes an imports block, a class header and one block of generated statements per recorded
 * test, in document order. convertTest and quote4Java turn each test's run attribute and param
 * children into Java source text.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CTF5Compiler class to process one Test XML file and produce a Java file, both
 * of them ready for compilation.
 */
public class CTF5Compiler
{
    

    //each test has one of these entries, signifying where and how it was found
    class TestDefStruct
    {
        /**
         * The test element itself, plus the suite and task names that were current when the
         * depth-first walk reached it.
         */
        public Element testElement;
        public String testSuite;
        public String testTask;
    }
    //this list contains all of the test elements found.  We do the compile by 
    //doing all of the taskdef and suite and then going down the list sequentially.
    Vector allTestElements = new Vector();
    
    //this hash table contains all the classes that are used in the tests
    Hashtable allTestClasses = new Hashtable();
    
    //for efficiency sake, a test object of a particular class is only initialized once, and then used.
    //This allows one class to do a single unique set of steps first, then come back and do more later
    Hashtable initializedInstances = new Hashtable();
    
    //these variables keep track of the current suite and task as the language descends, since
    //both suite and task tables are really only for organizing the test, and don't appear at
    //all in the Java code
    String currentSuite = "";
    /**
     * Set by the walk as it enters taskdef or suite elements and never reset on leaving them, so a
     * test takes the name of the last such element met in document order.
     */
    String currentTask  = "";
    
    //a string specifying where the output goes
    String destination;
    
    //constructor, passed the path to put the output classes
    public CTF5Compiler(String destPath)
        throws Exception
    {
        destination = destPath.replace('\\','/');
        if (!destination.endsWith("/"))
        {
            destination = destination + "/";
        }
        File destDir = new File(destination);
        if (!destDir.isDirectory())
        {
            throw new Exception("CTF Compiler requires a path to write " + 
                "the output classes to, and this does not appear to be a " + 
                "directory: " + destination);
        }
    }
    
    /**
     * Appends the generated statements for one test: a separator comment, one
     * TestEnvironment.setTestParam call per param child, a constructor call the first time a class
     * is seen, and then the call to the test method.
     */
    void convertTest(TestDefStruct tds, Writer out)
        throws Exception
    {
        Element ele = tds.testElement;
        String runParam = ele.getAttribute("run");
        if (runParam == null)
        {
            throw new Exception("test tag is apparently missing a run attribute");
        }
        // The run attribute is split at its last two dots; for example, com.x.tests.MyTest.runIt
        // gives method runIt, full class com.x.tests.MyTest and simple class MyTest.
        int dotpos = runParam.lastIndexOf(".");
        String methodName = runParam.substring(dotpos+1);
        String fullClassName = runParam.substring(0,dotpos);
        dotpos = fullClassName.lastIndexOf(".");
        String className = fullClassName.substring(dotpos+1);
        String packageName = fullClassName.substring(0,dotpos);
        out.write("\n");
        out.write("        //---- " + tds.testSuite + " ---- " + methodName + " ----\n");
        // getElementsByTagName searches all descendants, not only direct children, and returns
        // them in document order.
        NodeList nl = ele.getElementsByTagName("param");
        int len = nl.getLength();
        for (int i=0; i<len; i++)
        {
            Element param = (Element) nl.item(i);
            String paramName = param.getAttribute("name");
            String paramValue = param.getAttribute("value");
            //check for ${} param
            if (paramValue.startsWith("${"))
            {
                // A value starting with ${ becomes a property lookup; for example, ${host}:8080
                // gives endpos 6 and variable host, and emits
                // tr.getRequiredProperty("host")+":8080". A value with no closing brace makes
                // indexOf return -1, and substring then throws.
                int endpos = paramValue.indexOf("}", 2);
                String variablePart = paramValue.substring(2,endpos);
                String newValue = "tr.getRequiredProperty(" + quote4Java(variablePart) + ")";
                if (endpos < (paramValue.length()-1))
                {
                    String trailingPart = paramValue.substring(endpos+1);
                    newValue = newValue + "+" + quote4Java(trailingPart);
                }
                paramValue = newValue;
            }
            else
            {
                // Any other value is emitted as a quoted Java string literal.
                paramValue = quote4Java(paramValue); 
            }
            out.write("        TestEnvironment.setTestParam(" + 
                      quote4Java(paramName) + "," + paramValue + ");\n");
        }
        // Hashtable.contains tests values, not keys; since each value stored here equals its key,
        // this tests whether the class was already seen. Each class is therefore constructed once
        // per file and the same variable is reused.
        if (!initializedInstances.contains(className))
        {
            // For class MyTest this emits: MyTest iMyTest = new MyTest("MyTest",tr);
            out.write("        " + className + " i" + className + " = new " + className + "(" + quote4Java(className) + ",tr);\n");
            initializedInstances.put(className, className);
        }
        out.write("        i" + className + "." + methodName + "();\n");
    }
    
    static char[] hexchars = 
    {
      '0' ,'1' ,'2', '3',
      '4' ,'5' ,'6', '7',
      '8' ,'9' ,'A', 'B',
      'C' ,'D' ,'E', 'F'
    };
    
    /**
     * Returns val as a double-quoted Java string literal, escaping quotes, backslashes, the listed
     * control characters and every character at or above 128. For example, the input a"b gives
     * "a\"b". A null input gives the bare word null, so the generated code passes a Java null.
     */
    public static String quote4Java(String val)
    {
        if (val==null)
            return "null";
        StringBuffer res = new StringBuffer();
        int len = val.length();
        int startPos = 0;
        String trans = null;
        // startPos marks the start of the pending run of unchanged characters, which is copied in
        // one piece whenever an escape is needed.
        res.append("\"");
        for (int i=0; i<len; i++)
        {
            char ch = val.charAt(i);
            switch (ch)
            {
                case '\'':trans = "\\'";  break;
                case '\"':trans = "\\\""; break;
                case '\\':trans = "\\\\"; break;
                case '\t':trans = "\\t";  break;
                case '\n':trans = "\\n";  break;
                case '\f':trans = "\\f";  break;
                case '\r':trans = "\\r";  break;
                case '\b':trans = "\\b";  break;
                default:
                    // ASCII characters outside the cases above stay in the pending run; continue
                    // skips the flush below.
                    if (ch < 128)
                    {
                        continue;
                    }
                    char firstHex = hexchars[(ch/4096) % 16];
                    char secondHex = hexchars[(ch/256) % 16];
                    char thirdHex = hexchars[(ch/16) % 16];
                    char fourthHex = hexchars[ch % 16];
                    trans = "\\u" + firstHex + secondHex + thirdHex + fourthHex;
            }
            if (trans != null)
            {
                if (i>startPos)
                {
                    res.append(val.substring(startPos, i));
                }
                res.append(trans);
                startPos = i+1;
                trans = null;
            }
        }
        // Copies the unchanged characters left after the last escape, or the whole string if
        // nothing needed escaping.
        if (len>startPos)
        {
            res.append(val.substring(startPos));
        }
        res.append("\"");
        return res.toString();
    }    
    
    //parse out all of the test blocks in this element, making sure
    //to keep track of the current test and suite as we go along.
    void searchForTest(Element ele)
        throws Exception
    {
        if (ele==null)
        {
            throw new Exception("Stringe ... searchForTest was passed a null");
        }
        // A test element is recorded with the suite and task current at this point, and its class
        // (the run attribute up to its last dot) is added to the import set.
        String tagName = ele.getTagName();
        if ("test".equals(tagName))
        {
            TestDefStruct tds = new TestDefStruct();
            tds.testElement = ele;
            tds.testSuite = currentSuite;
            tds.testTask = currentTask;
            allTestElements.add(tds);
            String runParam = ele.getAttribute("run");
            int dotpos = runParam.lastIndexOf(".");
            String fullClassName = runParam.substring(0,dotpos);
            allTestClasses.put(fullClassName, fullClassName);
            //IMPORTANT: tests always exist at the leaf level, no need to go any deeper
            return;
        }
        else if ("taskdef".equals(tagName))
        {
            // taskdef and suite elements only update the current names; their children are still
            // walked below.
            currentTask = ele.getAttribute("name");
        }
        else if ("suite".equals(tagName))
        {
            currentSuite = ele.getAttribute("name");
        }
        //must not have found what I was looking for, recurse deeper
        NodeList nl = ele.getChildNodes();
        int len = nl.getLength();
        for (int i=0; i<len; i++)
        {
            Node n = nl.item(i);
            if (n instanceof Element)
            {
                searchForTest((Element) n);
            }

        }
    }
    
    public void convertOneFile(String path)    
        throws Exception
    {
        File thePath = new File(path);
        if (!thePath.exists())
        {
            System.out.println("The path provided does not exist! (" + path + ")");
            return;
        }
        System.out.println("Reading: " + path);
        // The whole file is parsed into a DOM before anything is written, so a parse failure
        // leaves no output file.
        Document dom = DOMUtils.parseXMLInputStream( new FileInputStream(thePath));
        if (dom == null)
        {
            throw new Exception("Null document returned: " + path);
        }

        //drill down in this document to get to the test tags
        searchForTest(dom.getDocumentElement());
        // For a path ending in Foo.xml, the file name is Foo.xml, the last four characters are
        // dropped to give Foo, and the output is FooSet.java under the destination folder.
        int slashpos = path.lastIndexOf("/") + 1;
        String basePath = path.substring(0, slashpos);
        String fileName = path.substring(slashpos);
        String outClassName = fileName.substring(0, fileName.length()-4);
        String newFilePath = destination + outClassName + "Set.java";
        File outFile = new File(newFilePath);
        // The writer is closed in the finally block below, so a failure inside convertTest still
        // closes it and leaves a partly written file.
        Writer fileOut = new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8");
        try
        {
        System.out.println("Writing to: " + newFilePath);
        
        
        fileOut.write("/**\n");
        fileOut.write(" * ");
        fileOut.write(outClassName);
        fileOut.write("Set is a CTF6 test driver\n");
        fileOut.write(" * Gen from ");
        fileOut.write(path);
        fileOut.write("\n");
        fileOut.write(" * \n");
        fileOut.write(" * This a Java version of all of the test cases converted from XML Ant script.\n");
        fileOut.write(" * The old CTF5 frameword would pass values by placing them into the global\n");
        fileOut.write(" * TestEnvironment class, call the test method with zero parameters, and then\n");
        fileOut.write(" * inside the test reading the parameters back out.\n");
        fileOut.write(" * This has all the problems normally associated with passing by global variable.\n");
        fileOut.write(" * In order to remain compatible, this converted class does the same thing.\n");
        fileOut.write(" * After conversion, each class should be edited, and the test methods changed:\n");
        fileOut.write(" * 1. Test method should be changed to have passed parameters\n");
        fileOut.write(" * 2. Test method should get global parameters directly from the TestRecorder object\n");
        fileOut.write(" *    so these do not have to be passed to every invocation of the test\n");
        fileOut.write(" * 3. The calls should be changed to pass the parameters that way which will make\n");
        fileOut.write(" *    the runTests method much shorter and easier to read.\n");
        fileOut.write(" * 4. The runTests method should be put into the same class with the test methods\n");
        fileOut.write(" *    so that everything about the test is contained in a well defined module.\n");
        fileOut.write(" * When that is done, please delete this driver class.\n");
        fileOut.write(" * \n");
        fileOut.write(" */\n");
        fileOut.write("package com.belnonex.iflowqa.cttests;\n");
        fileOut.write("\n");
        fileOut.write("import com.belnonex.iflowqa.testframe.TestSet;\n");
        fileOut.write("import com.belnonex.iflowqa.testframe.TestRecorder;\n");
        fileOut.write("import com.belnonex.iflow.test.framework.TestEnvironment;\n");
        // Imports come from the Hashtable keys, so each class appears once but in no fixed order.
        for (Enumeration e3 = allTestClasses.keys(); e3.hasMoreElements();)
        {
            String testClass = (String) e3.nextElement();
            fileOut.write("import " + testClass + ";\n");
        }
        fileOut.write("\n");
        fileOut.write("public class "); 
        fileOut.write(outClassName);
        fileOut.write("Set implements TestSet\n");
        fileOut.write("{\n");
        fileOut.write("    //zero parameter constructor\n");
        fileOut.write("    public ");
        fileOut.write(outClassName);
        fileOut.write("Set()  {}\n");
        fileOut.write("\n");
        fileOut.write("    //This is the one and only method that is called from the CTF6 driver\n");
        fileOut.write("    //Its job is to contain all the information for the test sets\n");
        fileOut.write("    public void runTests(TestRecorder tr)\n");
        fileOut.write("        throws Exception\n");
        fileOut.write("    {\n");
        fileOut.write("\n");
        fileOut.write("\n");
        fileOut.write("        //caution: CT Tests actually inspect the environment at construction time, so\n");
        fileOut.write("        //they must be constructed in the right order at the right time.\n");
        fileOut.write("\n");

        // Tests are written in the order the walk found them. The generated comment above warns
        // that construction order matters, and this order keeps it.
        for (Enumeration e3 = allTestElements.elements(); e3.hasMoreElements();)
        {
            TestDefStruct tds = (TestDefStruct) e3.nextElement();
            convertTest(tds, fileOut);
        }
        fileOut.write("    }\n");
        fileOut.write("\n");
        fileOut.write("}\n");
        fileOut.flush();
        }
        finally
        {
            fileOut.close();
        }
        System.out.println("DONE: " + newFilePath);
    }

    /**
     * args[0] is the directory holding the XML files. args[1] is the output root, and classes are
     * written under com/belnonex/cttests/ inside it.
     */
    static public void main(String args[])
    {
        // Both arguments are checked, and the source folder is normalized the same way as the
        // constructor normalizes its destination, before any file is read.
        String path;
        if (args.length < 1)
        {
            System.out.println("CTF Compiler requires a path to the directory where the XML files are");
            return;
        }
        path = args[0];
        if (path == null)
        {
            System.out.println("CTF Compiler requires a path to the directory where the XML files are");
            return;
        }
        //since some people like using backslash incorrectly, go ahead and
        //correct any of those mistakes here
        path = path.replace('\\','/');
        if (!path.endsWith("/"))
        {
            path = path + "/";
        }
        String destPath;
        if (args.length < 2)
        {
            System.out.println("CTF Compiler requires a path to write the output classes to");
            return;
        }
        File srcDir = new File(path);
        if (!srcDir.isDirectory())
        {
            System.out.println("the source directory does not appear to be a direstory: " + path);
            return;
        }
        destPath = args[1];
        File destDir = new File(destPath);
        if (!destDir.isDirectory())
        {
            System.out.println("CTF Compiler requires a path to write " + 
                "the output classes to, and this does not appear to be a " + 
                "direstory: " + destPath);
            return;
        }
        destPath = destPath.replace('\\','/');
        if (!destPath.endsWith("/"))
        {
            destPath = destPath + "/";
        }
        // Classes are written under com/belnonex/cttests/ inside the output root, which mkdirs
        // creates if needed.
        destPath = destPath + "com/belnonex/cttests/";
        destDir = new File(destPath);
        destDir.mkdirs();
        try
        {
            // listFiles returns null when the path cannot be listed as a folder.
            File[] children = srcDir.listFiles();
            if (children == null)
            {
                throw new Exception("Source directory does not have any children!  Did you really mean: " + path);
            }
            int num = children.length;
            for (int i=0; i<num; i++)
            {
                String childName = children[i].getName();
                // Only names ending in lower-case .xml are converted. A new compiler per file
                // keeps the test list, class set and constructed-class record from carrying over
                // between files.
                if (childName.endsWith(".xml"))
                {
                    CTF5Compiler ctf = new CTF5Compiler(destPath);
                    ctf.convertOneFile(path+childName);
                }
            }
        }
        catch (Exception e)
        {
            // The loop is inside this try, so the first file that throws stops the remaining
            // files; the error and stack trace are printed to standard output.
            System.out.println("--------------------------");
            System.out.println("Got an exception:");
            System.out.println(e.toString());
            PrintStream ps = new PrintStream(System.out);
            e.printStackTrace(ps);
            System.out.println("--------------------------");
        }
    }
    
}
