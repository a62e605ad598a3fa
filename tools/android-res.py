#!/usr/bin/env python3
"""Runs inside `mvn` (exec-maven-plugin, phase initialize), after maven-dependency-plugin copied the AARs:
  1. puts every AAR's classes.jar (and libs/*.jar) contents into target/classes (compile AARs)
     or target/test-classes (test-only AARs), so every plugin sees them on its class path;
  2. merges the AAR manifests into the app manifest (naive: by tag + android:name);
  3. runs Debian's aapt (v10) over the app res + every AAR's res (after a two-rule rewrite, fix_values), with a
     generated "framework shim" apk as a second -I for android: resources newer than API 29 (android:lStar);
     writes each library's R class (the app R trimmed to the library's R.txt) and javac's them into target/classes;
  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
Needs: python3, javac/javap (JDK), Debian packages aapt + android-framework-res.
"""
import argparse, glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

A = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
ET.register_namespace('android', A)
ET.register_namespace('tools', TOOLS)

ap = argparse.ArgumentParser()
ap.add_argument('--build', required=True)            # ${project.build.directory}
ap.add_argument('--package', required=True)          # app package (R class of the app)
ap.add_argument('--manifest', required=True)         # app AndroidManifest.xml
ap.add_argument('--res', action='append', default=[])  # app res dirs (highest priority first)
ap.add_argument('--assets', action='append', default=[])  # app assets dirs
ap.add_argument('--framework', default='/usr/share/android-framework-res/framework-res.apk')
ap.add_argument('--aapt', default='aapt')
ap.add_argument('--android-jar', required=True)     # org.robolectric:android-all jar (SDK whose ids the shim copies)
args = ap.parse_args()

T = os.path.abspath(args.build)
X = os.path.join(T, 'aar-exploded')
RES = os.path.join(T, 'aar-res')
GEN = os.path.join(T, 'generated-sources', 'aapt')
OUT = {'main': os.path.join(T, 'classes'), 'test': os.path.join(T, 'test-classes')}
# Every run starts from empty class dirs: kapt must not see last run's app classes (Hilt would skip generating
# DaggerX_HiltComponents_SingletonC when it finds its old aggregated deps there), and all of it is rebuilt anyway.
for d in (X, RES, GEN, os.path.join(T, 'aapt'), *OUT.values(), os.path.join(T, 'generated-sources', 'kapt'),
          os.path.join(T, 'generated-test-sources', 'kapt'), os.path.join(T, 'kaptStubs'), os.path.join(T, 'src-main'), os.path.join(T, 'kapt-output')):
    shutil.rmtree(d, ignore_errors=True)
for d in (X, RES, GEN, os.path.join(T, 'aapt')):
    os.makedirs(d)

def log(*a): print('[android-res]', *a, flush=True)

# ---------------------------------------------------------------- 1. classes
def unpack_jar(data_or_path, dest, services, owner):
    with zipfile.ZipFile(data_or_path) as j:
        for n in j.namelist():
            if n.endswith('/') or n == 'META-INF/MANIFEST.MF': continue
            target = os.path.join(dest, n)
            if n.startswith('META-INF/services/'):
                services.setdefault(n, []).append(j.read(n).decode()); continue
            data = j.read(n)
            if n.endswith('.kotlin_module') and os.path.exists(target) and open(target, 'rb').read() != data:
                log(f'WARNING {n} from {owner} replaces a different file of the same name')
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f: f.write(data)

libs = []   # (name, scope, package, resdir or None, manifest root)
for scope in ('main', 'test'):
    services = {}
    os.makedirs(OUT[scope], exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, 'aar', scope, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(X, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        if os.path.exists(os.path.join(d, 'classes.jar')):
            unpack_jar(os.path.join(d, 'classes.jar'), OUT[scope], services, name)
        for lj in sorted(glob.glob(os.path.join(d, 'libs', '*.jar'))):
            unpack_jar(lj, OUT[scope], services, name)
        man = ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot()
        res = os.path.join(d, 'res')
        has_res = os.path.isdir(res) and any(os.scandir(res))
        rtxt = os.path.join(d, 'R.txt')
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        libs.append((name, scope, man.get('package'), res if has_res else None, has_r, man))
    for n, parts in services.items():   # merge service files instead of letting one AAR win
        p = os.path.join(OUT[scope], n); os.makedirs(os.path.dirname(p), exist_ok=True)
        seen = []
        for l in ((open(p).read() if os.path.exists(p) else '') + '\n' + '\n'.join(parts)).splitlines():
            if l.strip() and l not in seen: seen.append(l)
        open(p, 'w').write('\n'.join(seen) + '\n')
log(f'{len(libs)} AARs unpacked ({sum(1 for l in libs if l[1]=="main")} main, {sum(1 for l in libs if l[1]=="test")} test)')

# ---------------------------------------------------------------- 2. manifest
def strip_tools(e):
    for k in list(e.attrib):
        if k.startswith('{%s}' % TOOLS): del e.attrib[k]
    for c in e: strip_tools(c)

app = ET.parse(args.manifest).getroot()
pkg = app.get('package') or args.package
app_el = app.find('application')
if app_el is None: app_el = ET.SubElement(app, 'application')
def key(e): return (e.tag, e.get('{%s}name' % A))
def merge_into(parent, child):
    for ex in parent:
        if key(ex) == key(child) and child.get('{%s}name' % A):
            for k, v in child.attrib.items(): ex.attrib.setdefault(k, v)
            for cc in child: merge_into(ex, cc)
            return
    parent.append(child)
for name, scope, lpkg, res, has_r, man in libs:
    strip_tools(man)
    for c in man:
        if c.tag in ('uses-permission', 'permission', 'uses-feature', 'queries'):
            merge_into(app, c)
    la = man.find('application')
    if la is not None:
        for c in la: merge_into(app_el, c)
strip_tools(app)
merged = os.path.join(T, 'aapt', 'AndroidManifest.xml')
text = ET.tostring(app, encoding='unicode').replace('${applicationId}', pkg)
open(merged, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n' + text)

# ---------------------------------------------------------------- 3. resources
ID_TAG = re.compile(r'<id(\s+name="[^"]+")\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr((?:\s+[a-z]+="[^"]*")*?)\s+format="[^"]*"((?:\s+[a-z]+="[^"]*")*?)\s*/>')
def fix_values(text):
    # (a) <id name="x"/> is aapt2-only shorthand: aapt v10 wants <item type="id" name="x"/>
    text = ID_TAG.sub(r'<item type="id"\1/>', text)
    # (b) <attr name="android:x" format="..."/> inside a styleable: aapt v10 takes it as a redefinition
    def drop_fmt(m):
        whole = m.group(0)
        return re.sub(r'\s+format="[^"]*"', '', whole) if 'name="android:' in whole else whole
    text = ANDROID_ATTR_FORMAT.sub(drop_fmt, text)
    return text

def filter_res(src, dst):
    """Copy a library res/ dir, rewriting what aapt v10 (API 29 framework) cannot compile."""
    shutil.copytree(src, dst)
    for vf in glob.glob(os.path.join(dst, 'values*', '*.xml')):
        t = open(vf, encoding='utf-8').read()
        n = fix_values(t)
        if n != t: open(vf, 'w', encoding='utf-8').write(n)

res_args = []
for r in args.res:
    if os.path.isdir(r): res_args += ['-S', os.path.abspath(r)]
for name, scope, lpkg, res, has_r, man in libs:
    if res:
        dst = os.path.join(RES, name); filter_res(res, dst); res_args += ['-S', dst]
# ---- 3b. framework shim: android: resources newer than aapt's API 29 framework-res.apk (e.g. android:lStar)
# are declared in a tiny extra "android" package (-x, package id 0x01) with the ids android-all (SDK 35) gives them,
# and passed as a second -I, so library resources compile unchanged and styleable arrays hold the real ids.
REF = re.compile(r'(?:<(?:attr|item)\s+(?:[a-z]+="[^"]*"\s+)*name="android:([A-Za-z0-9_.]+)")'
                 r'|(?:\bandroid:([A-Za-z0-9_]+)\s*=)'
                 r'|(?:[@?]android:(?:(attr|color|dimen|style|drawable|string|integer|bool|id|layout|anim|interpolator|array|fraction)/)?([A-Za-z0-9_.]+))')
wanted = set()
for d in [a for i, a in enumerate(res_args) if i % 2 == 1]:
    for f in glob.glob(os.path.join(d, '*', '*.xml')):
        for m in REF.finditer(open(f, encoding='utf-8', errors='replace').read()):
            if m.group(1): wanted.add(('attr', m.group(1)))
            elif m.group(2): wanted.add(('attr', m.group(2)))
            elif m.group(4): wanted.add((m.group(3) or 'attr', m.group(4)))
fw = set()
dump = subprocess.run([args.aapt, 'dump', 'resources', args.framework], capture_output=True, text=True).stdout
for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+):', dump):
    fw.add((m.group(1), m.group(2)))
missing = sorted(w for w in wanted if w not in fw and not (w[0] == 'attr' and w[1] in ('xmlns', 'tools')))
shim_args = []
if missing:
    ids = {}
    for typ in sorted({t for t, _ in missing}):
        out = subprocess.run(['javap', '-constants', '-cp', args.android_jar, f'android.R${typ}'], capture_output=True, text=True).stdout
        for m in re.finditer(r'public static final int (\w+) = (-?\d+);', out):
            ids[(typ, m.group(1))] = int(m.group(2)) & 0xffffffff
    sd = os.path.join(T, 'aapt', 'shim'); os.makedirs(os.path.join(sd, 'res', 'values'), exist_ok=True)
    body, unknown = [], []
    DEF = {'attr': '<attr name="{n}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>',
           'color': '<color name="{n}">#00000000</color>', 'dimen': '<dimen name="{n}">0dp</dimen>',
           'style': '<style name="{n}"/>', 'drawable': '<drawable name="{n}">#00000000</drawable>',
           'string': '<string name="{n}"></string>', 'integer': '<integer name="{n}">0</integer>',
           'bool': '<bool name="{n}">false</bool>', 'id': '<item type="id" name="{n}"/>'}
    for typ, n in missing:
        rid = ids.get((typ, n.replace('.', '_')))
        if rid is None or typ not in DEF: unknown.append(f'{typ}/{n}'); continue
        body.append(DEF[typ].format(n=n)); body.append(f'<public type="{typ}" name="{n}" id="0x{rid:08x}"/>')
    if unknown: log('WARNING android: resources unknown to both framework-res and android-all:', ', '.join(unknown))
    if body:
        open(os.path.join(sd, 'AndroidManifest.xml'), 'w').write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
        open(os.path.join(sd, 'res', 'values', 'shim.xml'), 'w').write('<resources>\n' + '\n'.join(body) + '\n</resources>\n')
        shim = os.path.join(T, 'aapt', 'framework-shim.apk')
        r = subprocess.run([args.aapt, 'package', '-f', '-x', '-M', os.path.join(sd, 'AndroidManifest.xml'), '-S', os.path.join(sd, 'res'), '-F', shim], capture_output=True, text=True)
        if r.returncode != 0: sys.stderr.write(r.stdout + r.stderr); sys.exit('aapt (shim) failed')
        shim_args = ['-I', shim]
        log(f'framework shim: {len(body)//2} resources newer than framework-res.apk: ' + ', '.join(f'{t}/{n}' for t, n in missing if f'{t}/{n}' not in unknown))

# ---- assets: app first, then every AAR's assets/, merged into one -A dir (first one wins)
assets = os.path.join(T, 'aapt', 'assets')
for a in [*args.assets, *[os.path.join(X, l[0], 'assets') for l in libs]]:
    if os.path.isdir(a): shutil.copytree(a, assets, dirs_exist_ok=True, copy_function=lambda s, d: os.path.exists(d) or shutil.copy2(s, d))
asset_args = ['-A', assets] if os.path.isdir(assets) else []

apk = os.path.join(T, 'aapt', 'resources.ap_')
cmd = [args.aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', merged, '-I', args.framework, *shim_args,
       *res_args, *asset_args, '-J', GEN, '-F', apk]
open(os.path.join(T, 'aapt', 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
r = subprocess.run(cmd, capture_output=True, text=True)
noise = [l for l in (r.stdout + r.stderr).splitlines() if l.strip() and 'entry count inconsistent' not in l and 'is beyond type entryCount' not in l]
open(os.path.join(T, 'aapt', 'aapt-output.txt'), 'w').write('\n'.join(noise) + '\n')
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr); sys.exit('aapt failed (command in target/aapt/aapt-command.txt)')

# ---- 3c. library R classes: the app R (which holds every resource) trimmed to each library's own R.txt symbols.
# (aapt's --extra-packages would write the full R once per package: ~1.4 MB of source per library.)
app_r = os.path.join(GEN, *pkg.split('.'), 'R.java')
src = re.sub(r'/\*.*?\*/', '', open(app_r, encoding='utf-8').read(), flags=re.S)
values = {}   # (type, name) -> java initializer text
for cm in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', src, flags=re.S):
    typ = cm.group(1)
    for fm in re.finditer(r'public static final int(\[\])? (\w+)\s*=\s*(\{.*?\}|[^;]+);', cm.group(2), flags=re.S):
        values[(typ, fm.group(2))] = ('int[]' if fm.group(1) else 'int', ' '.join(fm.group(3).split()))
rfiles, dropped = [app_r], {}
for name, scope, lpkg, res, has_r, man in libs:
    rtxt = os.path.join(X, name, 'R.txt')
    old_aar = res and not os.path.exists(rtxt)          # AAR without R.txt: give it every symbol
    if not (has_r or old_aar) or not lpkg or lpkg == pkg: continue
    out = os.path.join(GEN, *lpkg.split('.'), 'R.java')
    if out in rfiles: continue
    by_type = {}
    symbols = [(t, s) for (t, s) in values] if old_aar else \
        [tuple(l.split(None, 3)[1:3]) for l in open(rtxt, encoding='utf-8') if len(l.split()) >= 3]
    for typ, sym in symbols:
        v = values.get((typ, sym))
        if v is None: dropped.setdefault(lpkg, []).append(f'{typ}/{sym}'); continue
        by_type.setdefault(typ, []).append(f'    public static final {v[0]} {sym} = {v[1]};')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write(f'package {lpkg};\n\npublic final class R {{\n')
        for typ, fields in by_type.items():
            f.write(f'  public static final class {typ} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')
    rfiles.append(out)
for lp, syms in dropped.items():
    log(f'note: {lp}: {len(syms)} of its R.txt symbols are in no linked resource (left out of its R): {", ".join(syms[:4])} ...')
log(f'aapt: {len(res_args)//2} res dirs, {len(rfiles)} R classes' + (f', {len(noise)} lines of aapt output (see target/aapt/aapt-output.txt)' if noise else ''))
r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-implicit:none', '-d', OUT['main'], *rfiles],
                   capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr); sys.exit('javac of R classes failed')

# ---------------------------------------------------------------- 4. Robolectric
cfg = os.path.join(OUT['test'], 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(cfg), exist_ok=True)
open(cfg, 'w').write(f'android_merged_manifest={merged}\nandroid_resource_apk={apk}\nandroid_custom_package={pkg}\n')
log('wrote', cfg)
