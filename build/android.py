#!/usr/bin/env python3
"""The Android build steps that Maven can't do by itself; pom.xml runs this in generate-sources.

1. Unpack the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}: their
   classes.jar and libs/*.jar go to target/classes (test-only AARs to target/test-classes).
2. Rewrite the unpacked library res copies that Debian's aapt 1 rejects.
3. Merge the library manifests into the app's (target/AndroidManifest.xml).
4. aapt: target/resources.ap_ and target/R.txt; the app keeps its committed R.java.
5. One R class per library package from that AAR's R.txt with the app's final ids, compiled
   straight to target/classes.
6. com/android/tools/test_config.properties, which tells Robolectric where all this is.
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
APP_PACKAGE = "com.taldezo.ai"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
A = "{%s}" % ANDROID


def aar_files(kind):
    return {os.path.relpath(p, os.path.join(TARGET, "aar-files", kind)): p
            for p in glob.glob(os.path.join(TARGET, "aar-files", kind, "**", "*.aar"), recursive=True)}


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", name):
                continue
            z.extract(name, dest)


def unpack(aar, classes_dir):
    dest = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
    if not os.path.exists(os.path.join(dest, ".done")):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                extract_jar(jar, classes_dir)
        open(os.path.join(dest, ".done"), "w").close()
    return dest


def fix_res(res, macros):
    """Rewrites one library res folder in place for aapt 1."""
    for d in os.listdir(res):
        if any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30 for q in d.split("-")[1:]):
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = orig = f.read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def merge_manifests(app_manifest, libraries, out):
    ET.register_namespace("android", ANDROID)
    ET.register_namespace("tools", TOOLS)
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find("application")
    seen = {(e.tag, e.get(A + "name")) for e in list(root) + list(app)}
    for manifest in libraries:
        lib = ET.parse(manifest).getroot()
        package = lib.get("package")
        for parent, into in ((lib, root), (lib.find("application"), app)):
            for e in list(parent) if parent is not None else []:
                if e.tag in ("uses-sdk", "application", "queries", "uses-feature"):
                    continue
                for el in e.iter():
                    name = el.get(A + "name")
                    if name and el.tag in ("activity", "service", "receiver", "provider", "activity-alias"):
                        if name.startswith("."):
                            el.set(A + "name", package + name)
                        elif "." not in name:
                            el.set(A + "name", package + "." + name)
                key = (e.tag, e.get(A + "name"))
                if key in seen:
                    mine = next(x for x in list(into) if (x.tag, x.get(A + "name")) == key)
                    names = {m.get(A + "name") for m in mine}
                    mine.extend(m for m in e if m.get(A + "name") not in names)
                else:
                    seen.add(key)
                    into.append(e)
    for el in root.iter():
        for k in list(el.attrib):
            if k.startswith("{%s}" % TOOLS):
                del el.attrib[k]
            else:
                el.set(k, el.get(k).replace("${applicationId}", APP_PACKAGE))
    tree.write(out, encoding="utf-8", xml_declaration=True)


def read_symbols(r_txt):
    symbols = []
    with open(r_txt) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols.append(parts)
    return symbols


def library_r_classes(aars):
    final = {(t, n): v for _, t, n, v in read_symbols(os.path.join(TARGET, "R.txt"))}
    digest = hashlib.sha1(open(os.path.join(TARGET, "R.txt"), "rb").read()).hexdigest()
    stamp = os.path.join(TARGET, "library-r.sha1")
    if os.path.exists(stamp) and open(stamp).read() == digest:
        return
    src = os.path.join(TARGET, "library-r")
    shutil.rmtree(src, ignore_errors=True)
    by_package = {}
    for d in aars:
        r_txt = os.path.join(d, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            package = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot().get("package")
            if package != APP_PACKAGE:
                by_package.setdefault(package, set()).update((k, t, n) for k, t, n, _ in read_symbols(r_txt))
    files = []
    for package, symbols in by_package.items():
        types = {}
        for kind, t, n in sorted(symbols):
            if (t, n) in final:
                java_type = "int[]" if kind == "int[]" else "int"
                types.setdefault(t, []).append("    public static %s %s = %s;" % (java_type, n, final[(t, n)]))
        body = "\n".join("  public static final class %s {\n%s\n  }" % (t, "\n".join(f)) for t, f in types.items())
        path = os.path.join(src, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, body))
        files.append(path)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", os.path.join(TARGET, "classes")] + files, check=True)
    with open(stamp, "w") as f:
        f.write(digest)


def main():
    main_aars, all_aars = aar_files("main"), aar_files("test")
    classes, test_classes = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-classes")
    dirs = [unpack(p, classes) for p in main_aars.values()]
    dirs += [unpack(p, test_classes) for k, p in all_aars.items() if k not in main_aars]
    dirs.sort()

    res_dirs = [os.path.join(d, "res") for d in dirs if os.path.isdir(os.path.join(d, "res"))]
    fresh = [r for r in res_dirs if not os.path.exists(r + ".fixed")]
    if fresh:
        macros = {}
        for path in glob.glob(os.path.join(TARGET, "aar", "*", "res", "values*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))
        for r in fresh:
            fix_res(r, macros)
            open(r + ".fixed", "w").close()

    manifest = os.path.join(TARGET, "AndroidManifest.xml")
    merge_manifests(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
                    [os.path.join(d, "AndroidManifest.xml") for d in dirs], manifest)

    gen = os.path.join(TARGET, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
           "-I", FRAMEWORK_RES, "-S", os.path.join(ROOT, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", os.path.join(TARGET, "resources.ap_"), "--output-text-symbols", TARGET]
    subprocess.run(cmd, check=True)
    library_r_classes(dirs)

    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (os.path.join(TARGET, "resources.ap_"), manifest, assets, APP_PACKAGE))


if __name__ == "__main__":
    sys.exit(main())
