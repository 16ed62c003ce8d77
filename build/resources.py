#!/usr/bin/env python3
"""Builds the Android side of the app for Maven (run in generate-sources by pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
   target/classes (main) or target/test-classes (Robolectric's own AARs), their res folders are
   patched for aapt v1.
2. Turns src/main/java/com/solreto/note/R.java and R$id.java into values/public.xml, so that every
   id in them comes out of aapt with the same number (those two files are not compiled: the R that
   aapt generates is the one copy built).
3. Runs Debian's aapt over the app's and the libraries' resources: R for the app package and each
   library package, and the resources apk that Robolectric loads through
   com/android/tools/test_config.properties.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.solreto.note"

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
main_src = os.path.join(base, "src", "main")


def unpack_classes(aar, out_dir):
    # The WeChat SDK's classes say class-file version 51 but carry no stack map frames, which
    # the JVM's verifier requires from 51 on; as version 50 they are verified the older way.
    old_format = os.path.basename(aar).startswith("wechat-sdk-android")
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(target, "tmp.jar")
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith(".class"):
                            j.extract(entry, out_dir)
                            if old_format:
                                with open(os.path.join(out_dir, entry), "r+b") as f:
                                    f.seek(6)
                                    if f.read(2) == b"\x00\x33":
                                        f.seek(6)
                                        f.write(b"\x00\x32")
                os.remove(jar)


def patch_res(res):
    """aapt v1 rejects a few forms that newer library resources use."""
    for root, _, files in os.walk(res):
        for fn in files:
            if not fn.endswith(".xml"):
                continue
            path = os.path.join(root, fn)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            if not os.path.basename(root).startswith("values"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def jetify():
    """AARs built on the old support library, rewritten to AndroidX into target/aars/main."""
    folder = os.path.join(target, "aars", "jetify")
    out = os.path.join(target, "aars", "main")
    if not os.path.isdir(folder) or all(os.path.exists(os.path.join(out, f)) for f in os.listdir(folder)):
        return
    classpath = os.pathsep.join(os.path.join(target, "jetifier", f) for f in os.listdir(os.path.join(target, "jetifier")))
    subprocess.run(["java", "-cp", classpath, os.path.join(base, "build", "Jetify.java"), folder, out], check=True)


def unpack_aars():
    jetify()
    libraries = []
    for kind, out in (("main", os.path.join(target, "classes")), ("test", os.path.join(target, "test-classes"))):
        folder = os.path.join(target, "aars", kind)
        if not os.path.isdir(folder):
            continue
        for fn in sorted(os.listdir(folder)):
            if not fn.endswith(".aar"):
                continue
            aar = os.path.join(folder, fn)
            unpack_classes(aar, out)
            if kind != "main":
                continue
            home = os.path.join(target, "aar", fn[:-4])
            if not os.path.isdir(home):
                with zipfile.ZipFile(aar) as z:
                    for name in z.namelist():
                        if name.startswith("res/") or name == "AndroidManifest.xml":
                            z.extract(name, home)
                if os.path.isdir(os.path.join(home, "res")):
                    patch_res(os.path.join(home, "res"))
            res = os.path.join(home, "res")
            if os.path.isdir(res) and any(os.scandir(res)):
                with open(os.path.join(home, "AndroidManifest.xml"), encoding="utf-8") as f:
                    package = re.search(r'package="([^"]+)"', f.read()).group(1)
                libraries.append((res, package))
    return libraries


def fixed_ids():
    """(type, name, value) of every id in the two given R files."""
    out = []
    java = os.path.join(main_src, "java", "com", "solreto", "note")
    with open(os.path.join(java, "R.java"), encoding="utf-8") as f:
        kind = None
        for line in f:
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.match(r"\s*public static int (\w+) = (\d+);", line)
            if m and kind:
                out.append((kind, m.group(1), int(m.group(2))))
    with open(os.path.join(java, "R$id.java"), encoding="utf-8") as f:
        for m in re.finditer(r"public static (?:final )?int (\w+) = (\d+);", f.read()):
            out.append(("id", m.group(1), int(m.group(2))))
    return out


def defined_names(res):
    """Names per type that src/main/res defines, to know which fixed ids still need a declaration."""
    names = {}
    for root, _, files in os.walk(res):
        folder = os.path.basename(root).split("-")[0]
        for fn in files:
            if folder == "values":
                with open(os.path.join(root, fn), encoding="utf-8") as f:
                    text = f.read()
                for m in re.finditer(r'<(style|string|color|dimen)\s+name="([^"]+)"', text):
                    names.setdefault(m.group(1), set()).add(m.group(2).replace(".", "_"))
                for m in re.finditer(r'<item[^>]*type="(\w+)"[^>]*name="([^"]+)"', text):
                    names.setdefault(m.group(1), set()).add(m.group(2))
                for m in re.finditer(r'<item[^>]*name="([^"]+)"[^>]*type="(\w+)"', text):
                    names.setdefault(m.group(2), set()).add(m.group(1))
            elif folder != "values":
                names.setdefault(folder, set()).add(fn.split(".")[0])
    return names


def app_res():
    """src/main/res plus values/public.xml (and declarations for fixed ids nothing else defines)."""
    res = os.path.join(target, "res")
    shutil.rmtree(res, ignore_errors=True)
    src = os.path.join(main_src, "res")
    if os.path.isdir(src):
        shutil.copytree(src, res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    defined = defined_names(res)
    public, declared = [], []
    for kind, name, value in fixed_ids():
        xml_name = name if kind != "style" else name.replace("_", ".")
        public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, xml_name, value))
        if kind == "id":
            # "@+id/" in a layout is no definition for a public id in aapt v1: declare every one.
            declared.append('    <item type="id" name="%s"/>' % name)
        elif name in defined.get(kind, ()):
            continue
        elif kind == "style":
            declared.append('    <style name="%s"/>' % xml_name)
        elif kind == "mipmap":
            # Ids kept for names nothing references: a transparent colour stands in for the art.
            declared.append('    <item type="mipmap" name="%s">@android:color/transparent</item>' % name)
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.write("\n".join(public + declared))
        f.write("\n</resources>\n")
    return res


def main():
    libraries = unpack_aars()
    res = app_res()
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "app-resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(main_src, "AndroidManifest.xml"),
           "-S", res]
    for lib_res, _ in libraries:
        cmd += ["-S", lib_res]
    assets = os.path.join(main_src, "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    packages = sorted({p for _, p in libraries if p != PACKAGE})
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(packages), "-J", r_dir, "-F", apk]
    subprocess.run(cmd, check=True)
    # Resource ids are constants that javac copies into every class using them: when they change,
    # every source is marked newer than its class so that the next compile builds them all again.
    with open(os.path.join(r_dir, "com", "solreto", "note", "R.java"), "rb") as f:
        digest = hashlib.sha1(f.read()).hexdigest()
    stamp = os.path.join(target, "r.sha1")
    if not os.path.exists(stamp) or open(stamp).read() != digest:
        for folder in (os.path.join(main_src, "java"), os.path.join(base, "stubs", "android")):
            for root, _, files in os.walk(folder):
                for fn in files:
                    os.utime(os.path.join(root, fn))
        with open(stamp, "w") as f:
            f.write(digest)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(main_src, "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    main()
