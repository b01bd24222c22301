/*
 * Command-line tool that copies a file into an install subdirectory chosen by a flag. main maps
 * the flag to a directory, and copyConfigFile checks the source and destination, then copies the
 * bytes in 4096-byte chunks. Every failure prints a localized message and exits with status 1. On
 * a read or write error the partly written destination is deleted first.
 */
package com.ibm.lwi.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;

public class CopyConfigFile extends ConfigUtils
{
   
  private static void copyConfigFile(String configFileName, String relativeDestinationDirectory)
  {

    File configFile = new File(configFileName);
    if(!configFile.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_FILE")+" "+configFileName);  
        // usage() exits the JVM, so the copy never continues with a missing source.
        usage();
    }
   
    // With root "." and "-jar", this is "./lib"; the directory must already exist.
    File lwiDestDir=new File(getLwiDir() + File.separator + relativeDestinationDirectory);
    if(!lwiDestDir.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_DIR")+" "+lwiDestDir.getAbsolutePath());  
        System.exit(1);
    }

    // Only the source's base name is kept, so "/tmp/a.jar" lands at "<root>/lib/a.jar" and
    // replaces any file already there.
    File destFile = new File(lwiDestDir,configFile.getName()); 
    // Canonical forms resolve ".." and links. This matters because opening the output below
    // truncates the file, which would empty the source if both were the same.
    try{
       // The file is already in place when source and destination are the same file.
       if(destFile.getCanonicalFile().equals(configFile.getCanonicalFile()))
          return;
    }catch(Throwable t){
       System.err.println(getMessage("CANNOT_FIND_FILE")+" "+destFile.getAbsolutePath()+" "+t.toString());
       System.exit(1);
    }
    FileInputStream sourceInputStream=null;
    FileOutputStream destOutputStream=null;
    try{
       sourceInputStream=new FileInputStream(configFile);
    }catch(Throwable t){
       System.err.println(getMessage("CANNOT_FIND_FILE")+" "+configFileName+" "+t.toString());
       System.exit(1);
    }
     
    try{
       destOutputStream=new FileOutputStream(destFile);
    }catch(Throwable t){
    
       System.err.println(getMessage("CANNOT_FIND_FILE")+" "+destFile.getAbsolutePath()+" "+t.toString());
       System.exit(1);
    }


    byte[] buffer = new byte[4096];
    int size=0;
    for(;;)
    {
        try{
           size=sourceInputStream.read(buffer);
           // read returns -1 at end of file, which ends the loop.
           if(size<=0)
              break;
        }catch(Throwable t)
        {
          System.err.println(getMessage("ERROR_READING_FILE")+" "+configFileName+" "+t.toString());
          destFile.delete();
          System.exit(1);
        }
        
        try{
          destOutputStream.write(buffer,0,size); 
        }catch(Throwable t)
        {
          System.err.println(getMessage("ERROR_WRITING_FILE")+" "+destFile.getAbsolutePath()+" "+t.toString());
          destFile.delete();
          System.exit(1);
        }
    }


    try{
        String args[] = new String[2];
        args[0] = configFile.getAbsolutePath();
        args[1] = destFile.getAbsolutePath();
        // The message pattern takes {0} as the source path and {1} as the destination path; the
        // streams are closed only after it is printed.
        System.out.println(MessageFormat.format(getMessage("COPY_SUCCESSFUL"),args));

        sourceInputStream.close();
        destOutputStream.close();
    }catch(Throwable t)
    {
        t.printStackTrace();

        System.exit(1);
    }

  }

  public static void usage()
  {
    System.err.println(getMessage("COPY_CONFIG_FILE_USAGE"));
    System.exit(1);

  }

  public static void main(String args[])
  {

    if(args.length!=2)
      usage();

    // Flags map as: -properties to conf/overrides, -jar to lib, -module to native, -jaasconfig to
    // the JAAS directory; anything else prints usage and exits.
    if(args[0].equals("-properties"))
       copyConfigFile(args[1], PROPERTIES_DIR);
    else if(args[0].equals("-jar"))
       copyConfigFile(args[1], LIB_DIR);
    else if(args[0].equals("-module"))
       copyConfigFile(args[1], NATIVE_DIR);
    else if(args[0].equals("-jaasconfig"))
       copyConfigFile(args[1], JAAS_DIR);
    else
       usage();
   
  }


}
