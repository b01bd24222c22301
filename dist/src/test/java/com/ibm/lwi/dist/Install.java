package com.ibm.lwi.dist;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

/** A copy of the built install (target/install) in a temp dir with free ports; launches it as a user does. */
public class Install {
   public final Path dir;
   public final Path base;
   public final int port;
   public final int securePort;
   public Process process;

   public Install() throws IOException {
      dir = Files.createTempDirectory("install");
      Path src = Paths.get("target", "install").toAbsolutePath();
      try (Stream<Path> s = Files.walk(src)) {
         for (Path p : (Iterable<Path>) s::iterator) {
            // state of an earlier launch in place (links, framework state) stays behind
            String rel = src.relativize(p).toString();
            if (rel.matches("runtime/base/eclipse/(links|configuration)/.+") && !rel.endsWith("config.ini")
                  || rel.matches("(logs|workspace)/.+")) continue;
            Files.copy(p, dir.resolve(rel), StandardCopyOption.COPY_ATTRIBUTES,
                  StandardCopyOption.REPLACE_EXISTING);
         }
      }
      base = dir.resolve("runtime/base");
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try (Stream<Path> w = Files.walk(dir)) {
            w.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
         }
         catch (IOException e) {
         }
      }));
      port = freePort();
      securePort = freePort();
      config("org.osgi.service.http.port", String.valueOf(port));
      config("org.osgi.service.http.port.secure", String.valueOf(securePort));
   }

   static int freePort() throws IOException {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }

   /** Sets key=value in conf/config.properties. */
   public void config(String key, String value) throws IOException {
      Path cfg = dir.resolve("conf/config.properties");
      List<String> out = new ArrayList<>();
      for (String l : Files.readAllLines(cfg)) {
         if (!l.startsWith(key + "=")) out.add(l);
      }
      out.add(key + "=" + value);
      Files.write(cfg, out);
   }

   /** Runs bin/<script> args from runtime/base; output goes to logs/<script>.out. */
   public Process launch(String script, String... args) throws IOException {
      List<String> cmd = new ArrayList<>();
      cmd.add("sh");
      cmd.add("../../bin/" + script);
      for (String a : args) cmd.add(a);
      File out = dir.resolve("logs/" + script + ".out").toFile();
      return new ProcessBuilder(cmd).directory(base.toFile()).redirectErrorStream(true)
            .redirectOutput(out).start();
   }

   public String output(String script) throws IOException {
      return new String(Files.readAllBytes(dir.resolve("logs/" + script + ".out")), StandardCharsets.UTF_8);
   }

   /** Types a command into the OSGi console (-console=true); returns its output once marker and the next prompt show. */
   public String console(String command, String marker) throws Exception {
      int from = output("lwistart").length();
      OutputStream in = process.getOutputStream();
      in.write((command + "\n").getBytes());
      in.flush();
      for (int i = 0; i < 300; i++) {
         String out = output("lwistart").substring(from);
         int at = out.indexOf(marker);
         if (at >= 0 && out.indexOf("g! ", at) >= 0) return out;
         Thread.sleep(100);
      }
      throw new AssertionError(command + ":\n" + output("lwistart").substring(from));
   }

   /** Starts the runtime (lwistart) and waits until its HTTP port answers. */
   public void start() throws Exception {
      process = launch("lwistart");
      long end = System.currentTimeMillis() + 90000;
      while (System.currentTimeMillis() < end) {
         if (!process.isAlive()) throw new IllegalStateException("lwistart ended:\n" + output("lwistart"));
         try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            c.getResponseCode();
            return;
         }
         catch (IOException e) {
            Thread.sleep(300);
         }
      }
      throw new IllegalStateException("no HTTP on port " + port + ":\n" + output("lwistart"));
   }

   /** Ends the runtime as a user does (lwistop); by its PID only if it is still running after that. */
   public void stop() throws Exception {
      if (process != null && process.isAlive()) {
         launch("lwistop").waitFor(60, TimeUnit.SECONDS);
         if (!process.waitFor(60, TimeUnit.SECONDS))
            process.destroyForcibly().waitFor();
      }
   }
}
