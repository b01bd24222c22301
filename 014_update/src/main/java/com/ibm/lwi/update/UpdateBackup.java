package com.ibm.lwi.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes the backup that ApplyFix makes before it changes an installation. The backup is itself a
 * fix pack that RollbackFix runs from (java -jar backup.jar -updateDir dir): its
 * fixpackchanges.txt restores (UPDATE:) the files the fix changes or deletes and removes
 * (DELETE:) the files and directories the fix adds, its version.properties is the fix's own,
 * which RollbackFix requires the installation to hold, and its fixpackfiles.jar holds the
 * installation's current copies, version.properties included.
 */
public class UpdateBackup
{
    /**
     * Class-path resources a rollback runs with, copied from the running fix pack.
     */
    final public static String[] EXECUTE_FILES = {
        "com/ibm/lwi/update/ApplyFix.class",
        "com/ibm/lwi/update/RollbackFix.class",
        "com/ibm/lwi/update/FixpackUtils.class",
        "com/ibm/lwi/update/UpdateBackup.class",
        "com/ibm/lwi/update/fixpackMri.properties" };

    /**
     * deleted and changed are the DELETE: and UPDATE: paths of the fix, relative to installDir.
     * A changed path that is not in the installation yet is one the fix adds. Any failure ends
     * the process.
     */
    public static void createBackup(File backupJar, File installDir,
        Vector deleted, Vector changed, byte[] fixVersionProps)
    {
        FixpackUtils.log(FixpackUtils.getMessage("CREATING_BACKUP", backupJar
            .getAbsolutePath()));
        StringBuffer changes = new StringBuffer();
        changes.append("# Rollback of ").append(installDir.getAbsolutePath())
            .append("\n");
        try
        {
            ByteArrayOutputStream filesBytes = new ByteArrayOutputStream();
            JarOutputStream filesJar = new JarOutputStream(filesBytes);
            addFile(filesJar, ApplyFix.VERSION_PROPERTIES, new File(installDir,
                ApplyFix.VERSION_PROPERTIES));
            Vector names = new Vector(changed);
            names.addAll(deleted);
            Vector restored = new Vector();
            restored.addElement(ApplyFix.VERSION_PROPERTIES);
            for (int index = 0; index < names.size(); index++)
            {
                String name = (String) names.elementAt(index);
                File file = new File(installDir, name);
                if (restored.contains(name))
                {
                    continue;
                }
                if (file.isFile())
                {
                    restored.addElement(name);
                    addFile(filesJar, name, file);
                    changes.append(ApplyFix.UPDATE).append(" ").append(name)
                        .append("\n");
                }
                else if (!file.exists() && index < changed.size())
                {
                    // added by the fix, with the directories it creates for it
                    changes.append(ApplyFix.DELETE).append(" ").append(name)
                        .append("\n");
                    for (File dir = new File(name).getParentFile(); dir != null
                        && !new File(installDir, dir.getPath()).exists(); dir = dir
                        .getParentFile())
                    {
                        changes.append(ApplyFix.DELETE).append(" ").append(
                            dir.getPath()).append("\n");
                    }
                }
            }
            filesJar.close();

            JarOutputStream backup = new JarOutputStream(new FileOutputStream(
                backupJar), FixpackUtils
                .createManifest("com.ibm.lwi.update.RollbackFix"));
            addEntry(backup, ApplyFix.FIXPACKCHANGES_TXT, changes.toString()
                .getBytes());
            addEntry(backup, ApplyFix.VERSION_PROPERTIES, fixVersionProps);
            addEntry(backup, ApplyFix.FIXPACKFILES_JAR, filesBytes.toByteArray());
            for (int index = 0; index < EXECUTE_FILES.length; index++)
            {
                FixpackUtils.writeExecuteFile(EXECUTE_FILES[index], backup,
                    backupJar);
            }
            backup.close();
        }
        catch (Exception e)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("ERROR_CREATING_BACKUP",
                backupJar.getAbsolutePath(), e.toString()));
        }
    }

    private static void addEntry(JarOutputStream jar, String name, byte[] data)
        throws Exception
    {
        jar.putNextEntry(new JarEntry(name));
        jar.write(data);
        jar.closeEntry();
    }

    private static void addFile(JarOutputStream jar, String name, File file)
        throws Exception
    {
        FixpackUtils.log(FixpackUtils.getMessage("BACKING_UP_FILE", file
            .getAbsolutePath()));
        jar.putNextEntry(new JarEntry(name));
        InputStream in = new FileInputStream(file);
        int read;
        byte[] buffer = new byte[4096];
        while ((read = in.read(buffer)) > 0)
        {
            jar.write(buffer, 0, read);
        }
        in.close();
        jar.closeEntry();
    }
}
