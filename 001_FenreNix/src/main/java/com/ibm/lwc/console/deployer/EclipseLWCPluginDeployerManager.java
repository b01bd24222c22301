/*
 * Deploys plugin packages as the deployer service: deployPlugin(String) rereads
 * LWCProps.properties for the output directory, refuses to run until setPgnReg has supplied a
 * registry, then chains preReqCheck, unzipFile, topology loading through XMLLoaderNew,
 * registration with the registry and an Eclipse Update Manager batch install, and finally empties
 * the output directory. The registry and its flag are static, so every instance shares what the
 * bundle activator passes to setPgnReg. invokeUpdateManager reports its outcome through the
 * updateSucceeded field rather than a return value, so deployPlugin reads that field right after
 * the call. deployPlugin(InputStream) skips unzipping and installing: it copies the stream to a
 * file, loads it and only registers the plugin.
 */
package com.ibm.lwc.console.deployer;

import com.ibm.lwc.console.plugin.ILWCPlugin;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;
import com.ibm.lwc.console.utils.Debug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.OperationsManager;

/**
 * This class is the LWCPluginDeployerManager implementation using Eclipse Update Manager 
 * It will be used as a service. 
 *
 */
public class EclipseLWCPluginDeployerManager implements ILWCPluginDeployerManager {

    /**
     * Plugin Registry
     */
    public static ILWCPluginRegistry pgnReg = null;
    /**
     * Kept in step with pgnReg by setPgnReg; both deployPlugin overloads return false while it is
     * false.
     */
    static boolean pluginRegSet = false;
    private String pkgLocation; //eclipse feature zip
    /**
     * The trailing separator matters, because paths are built by plain concatenation such as
     * propOutputPath + "FenreNix.xml"; an OUTPUTDIR value without one would join file names onto
     * the directory name.
     */
    public String propOutputPath = "c:/lwctemp/"; //default value is c:/lwctemp -will get overridden from properties file

    public static String propUpdateSite = "default"; //"default" means the update site is taken from a system property

    private static final String MANIFEST_PROP_UPDATE_SITE_VALUE_DEFAULT = 
        "default";
  
    /**
     * While false, several failure paths, including exceptions caught in deployPlugin, print
     * nothing.
     */
    public static boolean logging = false;

    Properties props = null;

    /**
     * Set to false at the start of each invokeUpdateManager call, so it is true only when the
     * batch install actually executed and reported success.
     */
    private boolean updateSucceeded = false;

    /**
     * Load the properties file
     */
    private void loadPropsFile() {
        // A fresh Properties on every call means the file is reread each deployment; if it is
        // missing or unreadable, props stays empty and no exception reaches the caller.
        props = new Properties();
        if (props != null) {
            FileInputStream inputStream = null;
            try {
                // Relative name, so it is resolved against the JVM working directory.
                File propertiesFile = new File("LWCProps.properties");
                inputStream = new FileInputStream(propertiesFile);
                props.load(inputStream);
                inputStream.close();
                Debug.println("LWCProps loaded!!!!!!!!");
            } catch (FileNotFoundException fe) {
                Debug.println("File not found:" + fe);
                fe.printStackTrace();
            } catch (IOException io) {
                Debug.println("IO Exception: " + io);
                io.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

    }

    /**
     * Implements the interface method. Unzips the incoming plugin and invokes 
     * eclipse update manager to install the features 
     * @param pkgLoc
     */
    public boolean deployPlugin(String pkgLoc) {
        boolean success = true;
        loadPropsFile();
        // The current field value is the fallback, so when the file is missing the OUTPUTDIR from
        // an earlier successful load still applies.
        propOutputPath = props.getProperty("OUTPUTDIR", propOutputPath);
        // Without a registry the plugin could not be added later, so the method gives up before
        // touching any files; cleanUp is not run on this path.
        if (!pluginRegSet) {
            Debug.println("Plugin Registry not set aborting");
            success = false;
            return success;
        }

        pkgLocation = pkgLoc;

        try {
            String updateSite;
            if (MANIFEST_PROP_UPDATE_SITE_VALUE_DEFAULT.equals(propUpdateSite)) {
              updateSite = System.getProperty("com.ibm.osg.service.deviceagent.nativeinstall.default", "" ); //location of UPDATE site
          } else {
              updateSite = "file:///"+propUpdateSite;
          }
              
            boolean preReqSuccess;

            preReqSuccess = preReqCheck();
            if (!preReqSuccess) {
                Debug.println("prereq check failed");
                return false;
            }
            Debug.println("unzipping file");
            boolean unzipSuccess = unzipFile();
            if (!unzipSuccess) {
                Debug.println("unzip failure");
                return false;
            }
            Debug.println("loading xml");
            XMLLoaderNew xmlLoader = new XMLLoaderNew();
            // The package must hold FenreNix.xml at its top level, since the topology is read from
            // that fixed name in the output directory.
            ILWCPlugin pgn = xmlLoader.loadTopology(propOutputPath + "FenreNix.xml");
            Debug.println("xml loaded");
            Debug.println("adding to registry");
            // Registration happens before the install, so the plugin stays in the registry even if
            // the update manager later fails.
            boolean addToRegSuccess = pgnReg.addPlugin(pgn);
            if (!addToRegSuccess) {
                Debug.println("Error registering plugin to registry");
                return false;
            }
            Debug.println("deployermanager:successfully added to reg");
            Debug.println("invoking update mgr");
            // The unzipped output directory serves as the source update site, while updateSite
            // names the configured site to install into.
            invokeUpdateManager(propOutputPath, updateSite); 
            // A missing target site or a Throwable caught inside invokeUpdateManager leaves
            // updateSucceeded false, so the method returns false.
            success = updateSucceeded;
        } catch (Exception e) {
            success = false;
            if (logging) {
                Debug.println("exception installing " + e);
                e.printStackTrace();
            }
        } 
        // Reached after success or after an exception in the try block, but the early returns for
        // prerequisite, unzip or registry failures skip it and leave extracted files in place.
        cleanUp(propOutputPath);
       
        return success;
    }

    /**
     * CleanUp unwanted files once the current deployment is done
     * @param path
     */
    private void cleanUp(String path) {

        File tempDir = new File(path);
        // The path must be an existing, readable directory, because listFiles returns null
        // otherwise.
        File[] fileList = tempDir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            File f = fileList[i];
            if (f.isDirectory()) {
                // Contents are removed depth-first so each directory is already empty when delete
                // is called on it, as File.delete does not remove a non-empty directory; the top
                // directory itself is kept.
                cleanUp(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Implements the interface method
     * Not implemented currently
     */
    public boolean undeployPlugin(String pluginUUID) {
        // Always reports failure; nothing is removed from the registry.
        return false;
    }

    /**
     * Unzips the incoming plugin (pkgLocation) into the output path
     * @return - status of unzip
     */
    private boolean unzipFile() {
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        InputStream fis = null;
        FileOutputStream fos = null;
        boolean success = true;
        try {
            fis = new FileInputStream(pkgLocation);
            if (fis == null) {
                if (logging) {
                    Debug.println(": error null input stream:" + pkgLocation);
                    success = false;
                }
                return success;
            }
            zis = new ZipInputStream(fis);
            // A null or empty output path falls back to the working directory for the containment
            // check.
            File outputDir = new File(propOutputPath == null || propOutputPath.length() == 0 ? "." : propOutputPath);
            ZipEntry nextEntry = null;
            while ((nextEntry = zis.getNextEntry()) != null) {
                Debug.println(" Installing: " + propOutputPath + nextEntry.getName());

                if (logging) {
                    Debug.println(" Installing: " + propOutputPath + nextEntry.getName());
                }
                // Canonical paths catch entries such as "../x": with output c:/lwctemp/, that
                // entry resolves to c:/x, which lacks the prefix, so the IOException ends the
                // unzip with false while files already written stay.
                if (!isWithinDirectory(outputDir, new File(propOutputPath + nextEntry.getName()))) {
                    throw new IOException("Zip entry outside of output directory: " + nextEntry.getName());
                }
                if (nextEntry.isDirectory()) {
                    File fileDir = new File(propOutputPath + nextEntry.getName());
                    // mkdir creates only the last level; missing parents are covered because file
                    // entries call mkdirs on their own parent.
                    fileDir.mkdir();
                } else {
                    byte data[] = new byte[2048];

                    File fileName = null;
                    fileName = new File(propOutputPath + nextEntry.getName());

                    // Archives may list a file before, or without, its directory entry, so the
                    // parent chain is created here.
                    File dir = new File(fileName.getParent());
                    dir.mkdirs();
                    if (fileName.exists()) {
                        fileName.delete();

                    }
                    fos = new FileOutputStream(fileName);
                    bos = new BufferedOutputStream(fos, 2048);
                    int read = 0;

                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies exactly one entry.
                    while ((read = zis.read(data, 0, 2048)) != -1) {
                        bos.write(data, 0, read);
                    }
                    bos.flush();
                    // Each entry's stream is closed here; the finally block only closes the last
                    // one again.
                    bos.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (zis != null) {
                    // Closing the ZipInputStream also closes the wrapped FileInputStream, so fis
                    // is closed directly only when the zip stream was never created.
                    zis.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
        } 
        return success;
    }

    /**
     * Checks whether the target file resolves to a location inside the base directory
     */
    private static boolean isWithinDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as c:/lwctemp2 from matching a base of
        // c:/lwctemp by prefix.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The equality test accepts an entry that resolves to the base directory itself.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Invoke the Eclipse UpdateManager to do the actual install
     */
    private void invokeUpdateManager(String hostUpdateSite, String targetInstallSite) {
      Debug.println("in update manager:hostupdate site-->"+hostUpdateSite + "targetisntall:-->"+targetInstallSite);
      updateSucceeded = false;

      try {
          // define the URLs for Add Features
          ILocalSite localSite = SiteManager.getLocalSite();
          IInstallConfiguration config = localSite.getCurrentConfiguration();
  
          IConfiguredSite[] sites = config.getConfiguredSites();
  
          IConfiguredSite targetSite = null;
          if (targetInstallSite.startsWith("file:///")) {
              URL urlTargetInstallSite = new URL(targetInstallSite);
              for (int i = 0; i < sites.length; i++) {
                  Debug.println("Found configured site: " + sites[i].getSite().getURL().toString());
                  if (logging) {
                    Debug.println("Found configured site: " + sites[i].getSite().getURL().toString());
                }
                if (sites[i].getSite().getURL().equals(urlTargetInstallSite)) {
                    targetSite = sites[i];
                    break;
                }
            }
          } else {
              for (int i = 0; i < sites.length; i++) {
                  Debug.println("Found configured site: " + sites[i].getSite().getURL().toString());
                  if (logging) {
                  }
                  if (sites[i].getSite().getURL().toString().endsWith(targetInstallSite)) {
                      targetSite = sites[i];
                      break;
                  }
              }
          }
          
          Debug.println("targetsite" + targetSite);
          if (targetSite != null) {
              // hostUpdateSite is a plain directory path, so it is turned into a file URL and
              // opened as the update site holding the unzipped features.
              ISite updateSite = SiteManager.getSite(new URL("file:///"+hostUpdateSite), null);

              IFeatureReference[] updateSiteFeatures = updateSite.getFeatureReferences();

              StringBuffer installedFeatures = new StringBuffer();

              // One install operation per feature on the update site; they run together as a
              // single batch below.
              IInstallFeatureOperation[] installOps = new IInstallFeatureOperation[updateSiteFeatures.length];

              for (int i = 0; i < updateSiteFeatures.length; i++) {

                  IFeature feature = updateSiteFeatures[i].getFeature(null);

                  // first, build up feature set string
                  if (i > 0)
                      installedFeatures.append(',');

                  VersionedIdentifier vi = updateSiteFeatures[i].getVersionedIdentifier();
                  // Builds a comma-separated list like "a.b:1.0.0,c.d:2.0"; it is only logged.
                  installedFeatures.append(vi.getIdentifier()).append(':').append(vi.getVersion().toString());

                  // now create an operation for install
                  installOps[i] = OperationsManager.getOperationFactory().createInstallOperation(targetSite, feature, null, null, null);

              }

              // create batch operation
              IOperation op = OperationsManager.getOperationFactory().createBatchInstallOperation(installOps);

              // execute the operation
              boolean success = op.execute(null, null);
              updateSucceeded = success;
              Debug.println("result of operation " + success); 

              String temp = installedFeatures.toString();
              Debug.println("installedFeatures FEATURES_KEY" + temp);
          } else {

              if (logging) {
                  Debug.println("Could not find target site: " + targetInstallSite);

              }
          }
      } catch (Throwable t) {
          // Any Throwable, errors included, is caught here, so deployPlugin sees the failure only
          // through updateSucceeded.
          Debug.println("Exception occurred during invokeUpdateManager" + t);
          t.printStackTrace();
          if (logging) {
          }
          
      }

  }


    /**
     * Unzips the plugin and invokes the update manager
     */
    public void install() {

        Debug.println("in install");
        unzipFile();
        String updateSite = MANIFEST_PROP_UPDATE_SITE_VALUE_DEFAULT.equals(propUpdateSite)
            ? System.getProperty("com.ibm.osg.service.deviceagent.nativeinstall.default", "") : propUpdateSite;
        invokeUpdateManager(propOutputPath, updateSite); 
        // Waits five seconds after the update manager call returns.
        mySleep(5);
    }



    /**
     * Sleep wrapper
     */
    private void mySleep(int val) {
        try {
            // The argument is in seconds.
            Thread.sleep(val * 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Check the prerequisites for this plugin to install. Currently always succeeds.
     */
    public boolean preReqCheck() {
        boolean success = false;

        // Returns true for every caller; the local flag is not used.
        return true;

    }

  
    public static ILWCPluginRegistry getPgnReg() {
        return pgnReg;
    }

    /**
     * Sets the plugin registry 
     * @param registry
     */
    public static void setPgnReg(ILWCPluginRegistry registry) {
        pgnReg = registry;
        // The activator passes null when it stops or when the registry service unregisters, which
        // disables both deployPlugin overloads.
        pluginRegSet = registry != null;
    }

    /**
     * This method is necessary to accept the incoming input stream and convert to file
     * due to limitations in xml loader SDO
     * @param is
     * @param os
     * @throws IOException
     */
    static void copy(InputStream is, OutputStream os) throws IOException {
        // Copies in 8 KB chunks until the input reports end of stream.
        byte[] buffer = new byte[8192];
        int length;
        // copy via streams
        while ((length = is.read(buffer)) != -1) {
          os.write(buffer, 0, length);
        }
        os.flush();
        // The output stream is closed here, so callers must not write to it afterwards; the input
        // stream is left open.
        os.close();
      }

   public boolean deployPlugin(InputStream topologyXMLInputStream) {
       Debug.println("loading xml using new xmlloader");
       if (!pluginRegSet) {
           Debug.println("Plugin Registry not set aborting");
           return false;
       }
       XMLLoaderNew xmlLoader = new XMLLoaderNew();
       // load the input stream - Stream to be converted to a file as using streams has issues with xmloaderSDO
       try {
           // A fixed name in the working directory, overwritten on each call and not deleted
           // afterwards.
           File temp = new File("TempXML.xml");
           FileOutputStream fs = new FileOutputStream(temp);
           copy(topologyXMLInputStream,fs);
           fs.close();
           Debug.println("file copied");
       } catch (IOException ioe) {
           ioe.printStackTrace();
           return false;
       }
       
       // Outside the try block, so exceptions from loading propagate to the caller instead of
       // returning false.
       ILWCPlugin pgn = xmlLoader.loadTopology("TempXML.xml");
       Debug.println("xml loaded");
       Debug.println("adding to registry");
       // This overload ends after registration; no unzip or update manager install is run.
       boolean addToRegSuccess = pgnReg.addPlugin(pgn);
       if (!addToRegSuccess) {
           Debug.println("Error registering plugin to registry");
           return false;
       }
       Debug.println("deployermanager:successfully added to reg");
       return true;
       
    }
    
}
