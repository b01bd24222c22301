/*
 * Registers an external directory as an extension by writing a properties file into the links
 * directory under the install root. The file holds a single "path" key and is named
 * EXTERNAL.<n>.link. createLinkToDir validates the directory and rejects duplicates found by
 * findExistingExtension. It then takes the first free name from getDestLinkFile and stores the
 * file. RemoveExtension reuses findExistingExtension to locate links to delete.
 */
package com.ibm.lwi.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class CreateExtension extends ConfigUtils
{
    public static void usage()
    {
    System.err.println(getMessage("CREATE_EXTENSION_USAGE"));
    System.exit(1);
    }

  /**
   * Returns the first link file, in listing order, whose "path" value names the same path as
   * remoteDirectoryFile, or null when none does; files without the EXTERNAL. prefix or .link
   * suffix are skipped.
   */
  public static File findExistingExtension(File lwiLinkDir, File remoteDirectoryFile)
  {

     File existingLinks[] = lwiLinkDir.listFiles();
     FileInputStream inStream = null;
     Properties props = new Properties();
     for(int j=0;j<existingLinks.length;j++)
     {
       String name = existingLinks[j].getName();
       if(name.startsWith(LINK_FILE_PREFIX) && name.endsWith(".link"))
       {
          try{
              inStream = new FileInputStream(existingLinks[j]);
              // Clearing first keeps keys from a previously read link file from carrying over into
              // this one.
              props.clear();
              props.load(inStream);
              inStream.close();

          }catch(Exception e)
          {      System.err.println(e.toString());
                 System.err.println(getMessage("ERROR_READING_FILE")+" "+existingLinks[j].getAbsolutePath());
                 System.exit(1);
          }
         File testFile = new File(props.getProperty("path"));
         // File.equals compares path names, not resolved locations; the stored value is the
         // absolute form of an absolute argument, so passing the same text again matches.
         if(remoteDirectoryFile.equals(testFile))
           return existingLinks[j];
       }
     }
     return null;
  }

  public static File getDestLinkFile(File lwiLinkDir)
  {
     // With EXTERNAL.1.link and EXTERNAL.3.link present, this returns EXTERNAL.2.link, so gaps
     // left by removed links are reused.
     int i=1;
     File testFile=null;
     // first free EXTERNAL.<n>.link name, counting up from 1
     for(;;i++)
     {
       testFile = new File(lwiLinkDir,LINK_FILE_PREFIX+i+".link");
       if(!testFile.exists())
          return testFile;
     }
  }

  public static void createLinkToDir(String remoteDirectory)
  {
    
    File lwiLinkDir=new File(getLwiDir() + File.separator + LINKS_DIR);
    if(!lwiLinkDir.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_DIR")+" "+lwiLinkDir.getAbsolutePath());  
        System.exit(1);
    }

    File remoteDirectoryFile = new File(remoteDirectory);
    if(!remoteDirectoryFile.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_DIR")+" "+remoteDirectory);
        System.exit(1);
    }
   
    // The directory must both exist and be given as an absolute path; a relative name that exists
    // is still rejected.
    if(!remoteDirectoryFile.isAbsolute())
    {
        System.err.println(getMessage("MUST_BE_ABSOLUTE",remoteDirectory));
        System.exit(1);
    }

    // The directory must contain an "eclipse" subdirectory to be accepted.
    File eclipseDir=new File(remoteDirectoryFile,"eclipse");
    if(!eclipseDir.exists())
    {
        System.err.println(getMessage("MISSING_ECLIPSE_DIR",remoteDirectory));
        System.exit(1);
    }

    File existingLink = findExistingExtension(lwiLinkDir, remoteDirectoryFile);
    if(existingLink!=null)
    {
        // This message takes {0} as the directory and {1} as the link file that already points to
        // it.
        System.err.println(getMessage("LINK_ALREADY_EXISTS",remoteDirectory, existingLink.getAbsolutePath()));
        System.exit(1);
    }


    FileOutputStream outStream = null;
    Properties props = new Properties();

    props.put("path",remoteDirectoryFile.getAbsolutePath());

    File destLinkFile = getDestLinkFile(lwiLinkDir);

    try{
      outStream = new FileOutputStream(destLinkFile);
      // The raw argument is written as the properties header comment; only "path" is read back.
      props.store(outStream, remoteDirectory);
      outStream.close();
    }catch(Exception e)
    {
       System.err.println(e.toString());
       System.err.println(getMessage("ERROR_WRITING_FILE")+" "+destLinkFile.getAbsolutePath());
       // Removes a partly written link so later scans do not try to load it.
       destLinkFile.delete();
       System.exit(1);
    }

    System.out.println(getMessage("LINK_SUCCESSFUL", remoteDirectory, destLinkFile.getAbsolutePath()));

} 

  public static void main (String[] args)
  {
     // Exactly one non-empty argument is required, and anything starting with '-' is treated as a
     // flag and prints usage.
     if(args.length != 1 ||
        args[0].length()==0 ||
        args[0].charAt(0) =='-')
        usage();

     createLinkToDir(args[0]);

  }

}
