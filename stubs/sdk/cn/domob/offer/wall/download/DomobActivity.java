// Plain stand-in for the Domob offer wall SDK's download screen
// (cn.domob.offer.wall.download.DomobActivity), written for this project: the real SDK can't be
// had. DomobAdapter.load only looks the class up by name.
package cn.domob.offer.wall.download;

import android.app.Activity;

public class DomobActivity extends Activity
{
}
