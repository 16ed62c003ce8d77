/*
 * Fakes the WeChat app for the WeChat SDK under Robolectric. install() registers a package with
 * WeChat's package name and signing certificate in the shadow package manager. payAnswer() builds
 * the intent WeChat would send back to the app's WXPayEntryActivity: a PayResp in bundle form plus
 * the message fields and checksum that the SDK's handleIntent reads. install() has to run before a
 * screen asks the SDK whether WeChat is there, as MembershipTest does before opening its screen.
 */
package com.solreto.note.pay;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The WeChat app, which is not on this phone: installed as the SDK finds it (package and signing
 * certificate), and its answer to a payment as the SDK's handleIntent reads it.
 */
final class WeChat {
    /**
     * The same name is given to the installed package and to _mmessage_appPackage, so the answer
     * claims to come from the installed app.
     */
    private static final String PACKAGE = "com.tencent.mm";
    /** WeChat's signing certificate, which the SDK compares (WXApiImplComm.validateAppSignature). */
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    /**
     * Given both as the _mmessage_sdkVersion extra and as a checksum input, so both carry the same
     * value.
     */
    private static final int SDK_VERSION = 638067200;

    private WeChat() {
    }

    static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // The certificate is passed as a hex string, which Signature accepts directly.
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        // Registering the package in the shadow package manager is what lets package lookups by
        // the SDK find it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to a payment request with the given errCode, sent to the app's pay entry. */
    static Intent payAnswer(int errCode) {
        PayResp resp = new PayResp();
        // The screen shows success for errCode 0 and failure for the other codes the tests send.
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras, where handleIntent reads them back
        // into a PayResp.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The checksum extra is built from the same content, SDK version and package values as the
        // other extras, so all three have to change together.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.solreto.note.wxapi.WXPayEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, SDK_VERSION, PACKAGE));
    }
}
