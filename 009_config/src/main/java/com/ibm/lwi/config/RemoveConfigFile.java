/*
 * Command-line tool that deletes a file from the install subdirectory chosen by the same flags
 * used for copying. Only the argument's base name is used, so "-jar /any/dir/a.jar" deletes
 * "<root>/lib/a.jar".
 */
package com.ibm.lwi.config;

import java.io.File;

public class RemoveConfigFile extends ConfigUtils
{

  private static void removeConfigFile(String configFileName, String relativeDestinationDirectory)
  {
    File lwiDestDir=new File(getLwiDir() + File.separator + relativeDestinationDirectory);

    File justName = new File(configFileName);
    File fileToDelete = new File(lwiDestDir,justName.getName());

    if(!fileToDelete.exists())
    {
        System.err.println(getMessage("CANNOT_FIND_FILE")+" "+fileToDelete.getAbsolutePath());
        System.exit(1);
    }
     
    // Either a false result from delete or a file still present afterwards counts as failure and
    // exits with status 1.
    if(!fileToDelete.delete() || fileToDelete.exists() )
    {

        System.err.println(getMessage("CANNOT_DELETE_FILE")+" "+fileToDelete.getAbsolutePath());
        System.exit(1);
    }

    System.out.println(getMessage("DELETE_SUCCESSFUL")+" "+fileToDelete.getAbsolutePath());
  }


  public static void usage()
  {
    System.err.println(getMessage("REMOVE_CONFIG_FILE_USAGE"));
    System.exit(1);

  }

  public static void main (String[] args)
  {

    if(args.length!=2)
      usage();

    // The CopyConfigFile constants are the ones inherited from ConfigUtils, so each flag resolves
    // to the same directory the copy tool writes to.
    if(args[0].equals("-properties"))
       removeConfigFile(args[1], CopyConfigFile.PROPERTIES_DIR);
    else if(args[0].equals("-jar"))
       removeConfigFile(args[1], CopyConfigFile.LIB_DIR);
    else if(args[0].equals("-module"))
       removeConfigFile(args[1], CopyConfigFile.NATIVE_DIR);
    else if(args[0].equals("-jaasconfig"))
       removeConfigFile(args[1], CopyConfigFile.JAAS_DIR);
    else
       usage();

  }


}
