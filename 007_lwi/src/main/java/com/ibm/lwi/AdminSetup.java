package com.ibm.lwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
Sets up the admin authorization file. A random pattern of characters is generated and written
to adminAuth.properties in the configuration area, and the same pattern is set as a System
property in this VM. The random number generator is additionally seeded with changing values
such as time stamps, hash codes from the Runtime, ClassLoader and System properties, and the
previously stored pattern, and short sleeps are done while generating. This is called from
LaunchLWI prior to launching the Runtime configuration.
*/
public class AdminSetup {

   /**
    * Derived pattern must stay within this set; every character is ASCII, so each one fits in the
    * single byte stored for it.
    */
   private static String sep = String.valueOf(File.separatorChar);
   private static Locale currentLocale = Locale.getDefault();
   private static ResourceBundle labels = ResourceBundle.getBundle("com.ibm.lwi.LaunchLWIBundle",
         currentLocale);

   private static String randomCharacterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
   /**
    * This is the pattern length. The loop below sleeps at index 0, 40, 80 … 240, so 256 bytes give
    * 7 sleeps.
    */
   static int NUM_RANDOM_BYTES = 256;
   public static String  ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
   public static String  ADMIN_AUTH_PROPERTIES = "admin/adminAuth.properties";

   // Get the password from the adminAuth.properties file to seed the new one
   private static long createSeedFromExistingAuthPattern () {
      try {
         // Get from the file
         FileInputStream fis = new FileInputStream(getAdminAuthFile());
         Properties props = new Properties();
         try {
            props.load(fis);
         }
         finally {
            fis.close();
         }

         String existingPattern = props.getProperty(ADMIN_AUTH_PROPERTY); 
         if ( existingPattern == null || existingPattern.length() == 0 ) {
            return 0;
         }

         // Seeding with the pattern's hash code makes the shift sequence repeat for the same
         // stored pattern.
         Random ran = new Random(existingPattern.hashCode());
         long seed = 0;
         // Use the existing password to add a little more to the seed
         for (int index=0; index < existingPattern.length(); index++ ) {
            long singleByte = (long)(existingPattern.charAt(index));
            // The remainder can be negative. Java uses only the low six bits of a long shift
            // count, so a remainder of -5 shifts by 59. Overflow wraps silently.
            seed += singleByte << ((ran.nextInt()) % 56);
         }
         return seed;
      }
      catch ( Throwable t ) {
         // File not there or something else wrong, so just ignore it and go on
         return 0;
      }

   }

   /**
   * Returns the adminAuth File in the configuration area for this install location.
   */
   public static File getAdminAuthFile() {
      // Without a configured area, the conf directory is taken relative to the working directory
      String configLWIDir = System.getProperty("com.ibm.lwi.configurationArea");
      File confDirFile = null;
      if ( configLWIDir != null ) {
         confDirFile = new File(configLWIDir); 
      }
      else {
         confDirFile = new File(new StringBuffer()
                                .append("..")
              .append(sep)
              .append("..")
              .append(sep)
              .append("conf")
              .toString()); 
      }
      File authFile = new File(confDirFile, ADMIN_AUTH_PROPERTIES);

      return authFile;
   }

   /**
   Setup the adminAuth file with a new authorization pattern. This is called from LaunchLWI
   before the runtime is launched.
   */
   public static void setupAdminAuthFile ()  {

      // Now, seed the random number generator with some variants
      long seed = System.currentTimeMillis();
      // Shifts move each hash code into different bits of the seed; overflow past 64 bits wraps
      // without error.
      seed += ((long)Runtime.getRuntime().hashCode()) << 8;
      seed += ((long)ClassLoader.getSystemClassLoader().hashCode()) << 32;
      seed += ((long)System.getProperties().hashCode()) << 48;
      seed += AdminSetup.createSeedFromExistingAuthPattern();
      // On a SecureRandom, setSeed adds to the existing seed rather than replacing it, so these
      // values only supplement its own seeding. A value is drawn first so it seeds itself.
      Random randomGenerator = new SecureRandom();
      randomGenerator.nextLong();
      randomGenerator.setSeed(seed);

      // Now use the characters to generate a string
      byte[] randomBytes = new byte[NUM_RANDOM_BYTES];
      
      // Sleep 1 Mili to allow a thread switch. Do this up here as well
      // because the loop below only sleeps 1 for every 40 reads.
      try {
         Thread.currentThread().sleep(1);
      }
      catch ( Exception e ) {
         // Just continue
      }
      
      for (int index=0; index < NUM_RANDOM_BYTES; index++ ) {
      
         // Sleep every 40 times so timing differences affect the generated values
         if ((index % 40) == 0 ) {
            try {
               Thread.currentThread().sleep(1);
            }
            catch ( Exception e ) {
               // Just continue
            }
         }

         // First seed the random number gen with its own next value and the time so there
         // is not a pattern to what they are.
         randomGenerator.setSeed(randomGenerator.nextLong() 
               + System.currentTimeMillis()); 
         // nextDouble is below 1.0, so for example 0.5 * 62 = 31.0 picks index 31, which is 'f'.
         double byteIndex = (randomGenerator.nextDouble() 
               * randomCharacterSet.length());

         if (byteIndex >= randomCharacterSet.length() ) {
            // This shouldn't occur, but just in case
            byteIndex = (randomCharacterSet.length()-1);
         }

         // The cast keeps the whole char because the character set is ASCII only.
         randomBytes[index] = (byte)randomCharacterSet.charAt((int)byteIndex);
      }

      // Now you can create the new pattern at random.
      String newPattern = new String(randomBytes);

      // Get the file now - over write the contents.
      File authFile = getAdminAuthFile();
      // The file is never created here. If it is missing, the error is logged and the system
      // property stays unset.
      if ( authFile.exists() == false ) {
         String fullPath = authFile.getAbsolutePath();
         try {
            fullPath = authFile.getCanonicalPath();
         }
         catch ( Exception ce ) {
            // Just continue and use the absolute path.
         }
         // LaunchLWI.logger must already be assigned; readConfigFiles does this before this method
         // runs.
         LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminAuthFile",
            new StringBuffer().append(labels.getString("NO_ADMIN_AUTH_FILE"))
                              .append(" ")
                              .append(fullPath)
                              .toString());
         return;
      }

      RandomAccessFile fileAccessor = null;
      try {
         fileAccessor = new RandomAccessFile(authFile, "rw");
         // Set the file length to 0 so the file contents get over written if the file is bigger than
         // the new pattern
         fileAccessor.setLength(0);
         // Write out the password using a property format
         fileAccessor.writeBytes(new StringBuffer()
                                 .append(ADMIN_AUTH_PROPERTY)
                                 .append("=")
                                 .toString());
         // Raw bytes are written; they match newPattern because every character is ASCII.
         fileAccessor.write(randomBytes);
         fileAccessor.writeBytes(System.getProperty("line.separator"));
         fileAccessor.close();
         // Cleared so the catch block does not close the stream a second time.
         fileAccessor = null;


         // Also set it in this VM so it is available without reading the file.
         System.setProperty(ADMIN_AUTH_PROPERTY, new String(randomBytes));
      }
      catch (Exception e) {
         String fullPath = authFile.getAbsolutePath();
         try {
            fullPath = authFile.getCanonicalPath();
         }
         catch ( Exception ce ) {
            // Just continue and use the absolute path.
         }
         LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminAuthFile",
              new StringBuffer().append(labels.getString("NO_ADMIN_AUTH_FILE"))
                                 .append(" ")
                                 .append(fullPath)
                                 .toString(), e);

         if ( fileAccessor != null ) {
            try {
               fileAccessor.close();
            }
            catch ( Throwable ice ) {

            }
         }

         return;
      }
   }

}
