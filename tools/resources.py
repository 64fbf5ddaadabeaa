#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): puts the AAR dependencies on the class path and
compiles the app's resources with Debian's aapt into R classes and the resource package that
Robolectric loads.

usage: resources.py BUILD_DIR BASE_DIR FRAMEWORK_RES_APK
Maven has copied the AARs that the app needs to BUILD_DIR/aars/main and those of the tests too to
BUILD_DIR/aars/all.
"""
import os, re, shutil, subprocess, sys, zipfile

build, base, framework = sys.argv[1:4]
aars = os.path.join(build, "aars")
work = os.path.join(aars, "unpacked")
main_aars = sorted(os.listdir(os.path.join(aars, "main")))
test_aars = sorted(set(os.listdir(os.path.join(aars, "all"))) - set(main_aars))


def unpack_classes(aar, folder, into):
    """Unzips the AAR into its own folder; its classes.jar and libs/*.jar into `into`."""
    shutil.rmtree(folder, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [n for n in z.namelist() if not n.startswith("META-INF/")])


ATTR = re.compile(r'<attr\b([^>]*?)(?:/>|>(.*?)</attr>)', re.S)
STYLEABLE = re.compile(r'(<declare-styleable\b.*?</declare-styleable>)', re.S)
seen_attrs = set()


def fix_values(text):
    """aapt 1 takes no <id name=".."/> and no second definition of an attribute: the first one
    met is kept; a later one is dropped, or inside a styleable becomes a plain reference."""
    text = re.sub(r'<id name="', '<item type="id" name="', text)
    parts = STYLEABLE.split(text)
    for i, part in enumerate(parts):
        def once(m):
            name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
            if "format=" not in m.group(1) and not (m.group(2) or "").strip():
                return m.group(0)
            if name not in seen_attrs:
                seen_attrs.add(name)
                return m.group(0)
            return '<attr name="%s"/>' % name if i % 2 else ""
        parts[i] = ATTR.sub(once, part)
    return "".join(parts)


res_dirs, packages = [], []
for name in main_aars:
    folder = os.path.join(work, name[:-4])
    unpack_classes(os.path.join(aars, "main", name), folder, os.path.join(build, "classes"))
    manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res = os.path.join(folder, "res")
    if os.path.isdir(res):
        res_dirs.append(res)
for name in test_aars:
    unpack_classes(os.path.join(aars, "all", name), os.path.join(work, name[:-4]),
                   os.path.join(build, "test-classes"))

app_res = os.path.join(base, "src", "main", "res")
for res in [app_res] + res_dirs:
    for folder in sorted(os.listdir(res)):
        if not folder.startswith("values"):
            continue
        for f in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, f)
            text = open(path, encoding="utf-8").read()
            fixed = fix_values(text)
            if fixed != text and res != app_res:
                open(path, "w", encoding="utf-8").write(fixed)

gen = os.path.join(build, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
assets = os.path.join(base, "src", "main", "assets")
apk = os.path.join(build, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-S", app_res]
for res in res_dirs:
    command += ["-S", res]
command += ["-A", assets, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
subprocess.run(command, check=True)

config = os.path.join(build, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n"
              "android_custom_package=net.selreren.android.cgntvlive\n" % (manifest, assets, apk))
