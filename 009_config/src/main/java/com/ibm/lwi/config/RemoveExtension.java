/*
 * Deletes every link file in the links directory whose "path" names the given absolute directory.
 * It repeats the CreateExtension lookup until no match remains. Unlike creation, the directory
 * itself need not exist, so links to a directory that is gone can still be removed.
 */
package com.ibm.lwi.config;

import java.io.File;

public class RemoveExtension extends ConfigUtils
{
    public static void usage()
    {
    System.err.println(getMessage("REMOVE_EXTENSION_USAGE"));
    System.exit(1);
    }



  public static void removeLinkToDir(String remoteDirectory)
  {
    File lwiLinkDir=new File(getLwiDir() + File.separator + LINKS_DIR);
    if(!lwiLinkDir.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_DIR")+" "+lwiLinkDir.getAbsolutePath());  
        System.exit(1);
    }

    File remoteDirectoryFile = new File(remoteDirectory);

    if(!remoteDirectoryFile.isAbsolute())
    {
        System.err.println(getMessage("MUST_BE_ABSOLUTE",remoteDirectory));
        System.exit(1);
    }

    boolean linkDeleted=false;
    File linkFileToDelete=null;
    // Each pass rescans the links directory. When the first scan finds nothing, the program
    // reports an error and exits. When a later scan finds nothing, every matching link is gone and
    // the loop ends.
    for(;;)
    {
        linkFileToDelete = CreateExtension.findExistingExtension(lwiLinkDir, remoteDirectoryFile);
        if(linkFileToDelete==null)
        {
            if(linkDeleted)
            {
                break;
            }

            System.err.println(getMessage("COULD_NOT_FIND_LINK", remoteDirectory, lwiLinkDir.getAbsolutePath()));
            System.exit(1);
        }
        // The delete result is ignored, and the existence check decides instead. Exiting when the
        // file remains also keeps the next scan from finding the same file forever.
        linkFileToDelete.delete();
        if(linkFileToDelete.exists())
        {
           System.err.println(getMessage("COULD_NOT_DELETE_LINK_FILE", remoteDirectory, linkFileToDelete.getAbsolutePath()));
           System.exit(1);
        }

        linkDeleted=true;
        System.out.println(getMessage("DELETED_LINK", remoteDirectory, linkFileToDelete.getAbsolutePath()));

    }
    
  }

  public static void main (String[] args)
  {
     // Same argument rule as CreateExtension: one non-empty value that does not start with '-'.
     if(args.length != 1 ||
        args[0].length()==0 ||
        args[0].charAt(0) =='-')
        usage();

     removeLinkToDir(args[0]);

  }

}
