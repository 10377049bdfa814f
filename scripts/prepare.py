#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

0. target/aars/<artifactId>: each AAR that Maven copied to target/aar-files, unpacked.
1. target/joined: src/main/java less the files named in left-out.txt (the files not joined yet).
2. The resources: src/main/res with every unpacked AAR's res/ (target/aars/*) compiled by Debian's
   aapt v1 into R.java for the app and each library package (in target/joined) and into
   target/app.ap_, which Robolectric reads. aapt v1 does not read some newer library syntax, so
   the library resources are first copied to target/aar-res with four rewrites (BUILD-NOTES.md).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
JOINED = os.path.join(TARGET, 'joined')
AAR_FILES = os.path.join(TARGET, 'aar-files')
AARS = os.path.join(TARGET, 'aars')
AAR_RES = os.path.join(TARGET, 'aar-res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x0101055b


def unpack_aars():
    for file in sorted(os.listdir(AAR_FILES)):
        out = os.path.join(AARS, file[:-len('.aar')])
        if file.endswith('.aar') and not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(AAR_FILES, file)) as aar:
                aar.extractall(out)


def left_out():
    names = set()
    with open(os.path.join(ROOT, 'left-out.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                names.add(line)
    return names


def join_sources():
    src = os.path.join(ROOT, 'src', 'main', 'java')
    skip = left_out()
    missing = [n for n in skip if not os.path.exists(os.path.join(src, n))]
    if missing:
        sys.exit('left-out.txt names files that are not in src/main/java: %s' % ', '.join(sorted(missing)))
    shutil.rmtree(JOINED, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.join(folder, name)
            rel = os.path.relpath(path, src)
            if rel not in skip:
                os.makedirs(os.path.join(JOINED, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(path, os.path.join(JOINED, rel))


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\b[^>]*\bname="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    return re.sub(r'\s*<attr\s+name="android:lStar"\s*/>', '', text)


def library_resources():
    """Copies each AAR's res/ with the rewrites; returns [(res dir, package)]."""
    libs = []
    for name in sorted(os.listdir(AARS)):
        res = os.path.join(AARS, name, 'res')
        manifest = os.path.join(AARS, name, 'AndroidManifest.xml')
        if not os.path.isfile(manifest):
            continue
        with open(manifest) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        out = os.path.join(AAR_RES, name)
        if os.path.isdir(res) and os.listdir(res):
            if not os.path.isdir(out):
                for folder, _, files in os.walk(res):
                    kind = os.path.basename(folder)
                    for file in files:
                        dest = os.path.join(out, os.path.relpath(folder, res), file)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        if not file.endswith('.xml'):
                            shutil.copy2(os.path.join(folder, file), dest)
                            continue
                        with open(os.path.join(folder, file), encoding='utf-8') as f:
                            text = f.read()
                        if kind.startswith('values'):
                            text = rewrite_values(text)
                        elif kind.startswith('layout'):
                            text = text.replace('"@id/', '"@+id/')
                        with open(dest, 'w', encoding='utf-8') as f:
                            f.write(text)
            libs.append((out, package))
        else:
            libs.append((None, package))
    return libs


def add_lstar(path):
    """Puts android:lStar, dropped for aapt v1, back into ColorStateListItem."""
    with open(path) as f:
        text = f.read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)\}', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    values = [v.strip() for v in m.group(2).split(',') if v.strip()]
    index = sum(1 for v in values if int(v, 16) < LSTAR)
    values.insert(index, '0x%08x' % LSTAR)
    text = text[:m.start()] + m.group(1) + '\n            ' + ', '.join(values) + '\n        }' + text[m.end():]

    def shift(f):
        n = int(f.group(2))
        return f.group(1) + str(n + 1 if n >= index else n)
    text = re.sub(r'(public static final int ColorStateListItem_\w+\s*=\s*)(\d+)', shift, text)
    text = text.replace('public static final int ColorStateListItem_',
                        'public static final int ColorStateListItem_android_lStar=%d;\n        '
                        'public static final int ColorStateListItem_' % index, 1)
    with open(path, 'w') as f:
        f.write(text)


def compile_resources():
    libs = library_resources()
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-I', FRAMEWORK, '-J', JOINED, '-F', os.path.join(TARGET, 'app.ap_'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res, _ in libs:
        if res:
            cmd += ['-S', res]
    cmd += ['--extra-packages', ':'.join(sorted({p for _, p in libs}))]
    subprocess.run(cmd, check=True)
    for folder, _, files in os.walk(JOINED):
        if 'R.java' in files:
            add_lstar(os.path.join(folder, 'R.java'))


if __name__ == '__main__':
    unpack_aars()
    join_sources()
    compile_resources()
