/*
 * Finds the classes of a package by asking the class loader for every location of its resource
 * path. It collects class file paths from jar entries and from folder trees, then loads each path
 * as a class and keeps the classes the filter accepts. All the work runs in the constructor, and
 * getClasses returns the filled list itself.
 */
package org.telrovik.reflect;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The classes of a package and its subpackages, found on the class path in folders and in jars.
 */
public class PackageDesc {

    private static final String CLASS_SUFFIX = ".class";

    private final List<Class<?>> classes = new ArrayList<Class<?>>();

    public PackageDesc(String packageName, IterableUtils.Find<Class<?>> filter)
            throws IOException, URISyntaxException, ClassNotFoundException {
        final ClassLoader loader = PackageDesc.class.getClassLoader();
        final String path = packageName.replace('.', '/');
        final List<String> names = new ArrayList<String>();
        final Enumeration<URL> urls = loader.getResources(path);
        while (urls.hasMoreElements()) {
            final URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                final JarURLConnection conn = (JarURLConnection) url.openConnection();
                // With caches off, the connection gives its own JarFile, which the finally block
                // can close.
                conn.setUseCaches(false);
                final JarFile jar = conn.getJarFile();
                try {
                    final Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        final String entry = entries.nextElement().getName();
                        // The whole jar is scanned by prefix, so subpackages count too; the
                        // trailing slash keeps org/foo from matching org/foobar.
                        if (entry.startsWith(path + "/") && entry.endsWith(CLASS_SUFFIX)) {
                            names.add(entry);
                        }
                    }
                } finally {
                    jar.close();
                }
            } else {
                addFiles(new File(url.toURI()), path, names);
            }
        }
        for (String name : names) {
            // org/telrovik/reflect/PropDesc.class becomes org.telrovik.reflect.PropDesc; a nested
            // class keeps its $, which is the binary name Class.forName takes.
            final String className = name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.');
            // Passing false skips static initialization, so the filter sees classes whose
            // initializers have not run.
            final Class<?> c = Class.forName(className, false, loader);
            if (filter.call(c)) {
                classes.add(c);
            }
        }
    }

    /**
     * Adds the class files under dir, named by their path from the class path root.
     */
    private static void addFiles(File dir, String path, List<String> names) {
        final File[] files = dir.listFiles();
        // listFiles gives null when dir cannot be listed, and that folder then adds nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            final String name = path + "/" + f.getName();
            if (f.isDirectory()) {
                addFiles(f, name, names);
            } else if (name.endsWith(CLASS_SUFFIX)) {
                names.add(name);
            }
        }
    }

    public List<Class<?>> getClasses() {
        return classes;
    }
}
