// A plain stand-in for the host application that loads the plug-in (not a rebuild of it): it
// creates the CameraFrame and reads a person's commands, one a line, from standard input.
package com.tallarix.standin;

import com.tallarix.camera.device.CameraFrame;
import com.tallarix.common.tally.TallyEvent;
import com.tallarix.common.tally.TallyService;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class HostStandIn {

	private final CameraFrame frame = new CameraFrame();
	private final PrintStream out = System.out;

	public static void main(String[] args) throws Exception {
		HostStandIn host = new HostStandIn();
		host.out.println("Commands: devices | params <slot> | get <slot> <oid> | set <slot> <oid> <value> | "
				+ "tally <id> <red 0|1> <green 0|1> [text] | ext <slot> <id> | reboot <slot> | refresh <slot> | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			try {
				host.command(line.trim().split("\\s+", 4));
			} catch (Exception e) {
				host.out.println("error: " + e);
			}
		}
		for (Device d : host.frame.getDevices()) {
			d.close();
		}
	}

	private void command(String[] w) throws Exception {
		switch (w[0]) {
		case "":
			return;
		case "devices":
			out.println("frame online: " + frame.isOnline());
			for (Device d : frame.getDevices()) {
				out.println(d.getSlot() + "\t" + d.getLongName() + "\tonline=" + d.isOnline() + "\tinitialized=" + d.isInitialized());
			}
			return;
		case "tally":
			String[] green = w[3].split(" ", 2);
			TallyService.getGlobalService().deliver(new TallyEvent(Integer.parseInt(w[1]), green.length > 1 ? green[1] : null,
					w[2].equals("1"), false, green[0].equals("1"), false));
			out.println("delivered");
			return;
		}
		Device d = frame.getDevices().get(Integer.parseInt(w[1]));
		if (d == null) {
			out.println("no device in slot " + w[1]);
			return;
		}
		switch (w[0]) {
		case "params":
			for (Param<?> p : d.getParams().getOrderedParams(true)) {
				out.println(p.getOid() + " = " + p);
			}
			return;
		case "reboot":
			d.reboot();
			out.println("rebooted");
			return;
		case "refresh":
			d.refreshAll();
			out.println("refreshed");
			return;
		case "ext":
			ExternalObject eo = d.getExternalObject(Integer.parseInt(w[2]));
			out.println(eo == null ? "none" : eo.getType() + " show-status=" + eo.isShowStatus() + " " + eo.getBytes().length + " bytes");
			return;
		}
		Param<?> p = d.locateParam(OIDUtils.getFrom(w[2]));
		if (p == null) {
			out.println("no param " + w[2] + " in slot " + w[1]);
		} else if (w[0].equals("get")) {
			out.println(p.getOid() + " = " + p + " access=" + p.getAccess() + (p.getConstraint() != null ? " " + p.getConstraint() : ""));
		} else if (w[0].equals("set")) {
			p.requestChange(w.length > 3 ? w[3] : "");
			out.println(p.getOid() + " = " + p);
		} else {
			out.println("unknown command " + w[0]);
		}
	}
}
