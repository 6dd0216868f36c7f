#!/bin/bash
# Run by pom.xml: the androidx libraries, which Maven can't resolve, their R classes and app.ap_.
set -e
mkdir -p target/gen target/x
cd target
while read g v as; do [[ $g = org.* ]] || g=androidx.$g
  for a in $(eval echo $as); do u=https://repo.maven.apache.org/maven2/${g//.//}/$a/$v/$a-$v
    curl -sfo x/$a-$v.aar $u.aar || curl -sfo x/$a-$v.jar $u.jar
done; done <<EOF
activity 1.9.3 activity{,-compose}
arch.core 2.2.0 core-common core-runtime
collection 1.4.4 collection-jvm
compose.animation 1.7.6 animation{,-core}-android
compose.foundation 1.7.6 foundation{,-layout}-android
compose.material 1.7.6 material-ripple-android
compose.material3 1.3.2 material3-android
compose.runtime 1.7.6 runtime{,-saveable}-android
compose.ui 1.7.6 ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}-android
core 1.13.1 core{,-ktx}
customview 1.0.0 customview-poolingcontainer
emoji2 1.3.0 emoji2
lifecycle 2.8.7 lifecycle-{common-jvm,runtime-android,runtime-compose-android,viewmodel-android,viewmodel-savedstate}
savedstate 1.2.1 savedstate
tracing 1.0.0 tracing
test 1.5.0 core
test 1.6.1 monitor
test.espresso 3.5.0 espresso-{core,idling-resource}
test.ext 1.1.5 junit
org.hamcrest 1.3 hamcrest-library
org.jetbrains.kotlinx 1.10.2 kotlinx-coroutines-test-jvm
EOF
for f in x/*.aar; do unzip -qo $f -d ${f%.aar}; done
for f in x/*.jar x/*/classes.jar x/*/libs/*.jar; do unzip -qo $f -d classes; done
# aapt 1 can't read API 31's android:lStar nor <id/>.
sed -i -e /android:lStar/d -e 's/<id /<item type="id" /' x/*/res/values*/*.xml
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' x/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ \
  --extra-packages $(grep -ho 'package="[^"]*' x/*/AndroidManifest.xml | cut -c10- | paste -sd:)
javac -d classes $(find gen -name R.java)
