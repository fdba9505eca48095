// Stand-in for the TTP payment SDK's screen TTPActBSMain (com.mhmind.ttp.view), which can't be had; it answers as TTPActivity does.
package com.mhmind.ttp.view;

public class TTPActBSMain extends TTPActivity {
}
