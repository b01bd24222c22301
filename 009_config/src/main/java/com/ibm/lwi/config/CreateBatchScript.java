package com.ibm.lwi.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

public class CreateBatchScript extends ConfigUtils
{

  public static String RELATIVE_CONF_PATH="..\\..\\conf\\overrides";

  public static String RELATIVE_LIB_PATH="..\\..\\lib";

  public static String SCRIPT_TO_WRITE="..\\..\\conf\\bootcp.bat";

  public static String BOOTCP_SCRIPT_VARIABLE="BOOTJARS";
  public static String JAVAOPT_SCRIPT_VARIABLE="JAVAOPTS";
  
  static Vector		pathEntries		= new Vector();
  static Vector		cmdOptionEntries		= new Vector();

  public static void addLibEntries()
  {
     File libDir = new File(RELATIVE_LIB_PATH);
     if (libDir==null || !libDir.exists())
     {
       return;
     }

     File[] allFiles;

     allFiles = libDir.listFiles();


      if (allFiles == null || allFiles.length == 0)
      {
        return;
      }

      Arrays.sort(allFiles);

      for (int i = 0; i < allFiles.length; i++)
      {
        if(allFiles[i].isFile())
        {
           addEntry(allFiles[i].getAbsolutePath(), pathEntries);
        }
      } //end for

      return;
  }


  public static void addOverrideFileEntries(String fileSuffix, Vector targetVector)
  {
     File overridesDir = new File(RELATIVE_CONF_PATH);
     if (overridesDir==null || !overridesDir.exists())
     {
       return;
     }
      File[] allFiles;

      allFiles = overridesDir.listFiles();


      if (allFiles == null || allFiles.length == 0)
      {
        return;
      }

      for (int i = 0; i < allFiles.length; i++)
      {
        if(allFiles[i].isFile() && allFiles[i].getName().endsWith(fileSuffix))
        {
           addEntriesInOverrideFile(allFiles[i].getAbsoluteFile(), targetVector);
        }
      } //end for

      return;
  }

  public static void addEntriesInOverrideFile(File pathFile, Vector targetVector)
  {
    BufferedReader thePathReader=null;

    try{

      thePathReader = new BufferedReader(new FileReader(pathFile));

      String tmpString = null;
      while ((tmpString = thePathReader.readLine()) != null)
      {
         tmpString = tmpString.trim();
         if(tmpString.length()==0 ||
            tmpString.startsWith("#") )
           continue;

         addEntry(tmpString, targetVector);
      }
    } catch (Exception e)
    {
       System.err.println(e.toString()+"  "+pathFile.getAbsolutePath());
       System.exit(1);
    } finally
    {
       if (thePathReader != null)
         try { thePathReader.close(); } catch (Exception e) { }
    }


  }


   public static void writeScript()
  {
    PrintWriter out = null;
    try
    {
      out = new PrintWriter(new FileWriter(SCRIPT_TO_WRITE));

      out.println("rem DO NOT EDIT! File created each time lwistart is called.");

      out.print("set "+BOOTCP_SCRIPT_VARIABLE+"=");

      for (int i = 0; i < pathEntries.size(); i++)
      {
      
        String pathName = (String) pathEntries.elementAt(i);
        File  testFile = new File(pathName);

        if (!testFile.exists())
        {
          System.err.println(getMessage("CANNOT_FIND_FILE")+" "+pathName);
        }

        out.print(";");
        out.print(pathEntries.elementAt(i));
      }

      out.println();

      out.print("set "+JAVAOPT_SCRIPT_VARIABLE+"=");

      for (int i = 0; i < cmdOptionEntries.size(); i++)
      {
        out.print(cmdOptionEntries.elementAt(i));
        out.print(" ");
      }

      out.println();

      out.close();

    } catch (Exception e)
    {
      System.err.println(getMessage("ERROR_WRITING_FILE")+"  "+SCRIPT_TO_WRITE);

      System.err.println(e);
      System.exit(1);
    }

  }

  public static void addEntry(String newValue, Vector targetVector)
  {

    if (!targetVector.contains(newValue))
      targetVector.addElement(newValue);
  }
 
  public static void main(String[] args)
  {
        addLibEntries();
        addOverrideFileEntries(".path", pathEntries);
        addOverrideFileEntries(".javaopt", cmdOptionEntries);
        writeScript();
        System.exit(0);
  }


}
