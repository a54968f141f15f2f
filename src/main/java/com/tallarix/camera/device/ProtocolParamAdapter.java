/*
 * Translates between named camera params and the camera's byte frames in both directions, using
 * one lazily created shared instance. getCameraMessageForParam takes a param OID and a number and
 * tries several command groups in turn: the 0x08 control frames, then 0x30, 0x54, 0x20, 0x40 and
 * 0x44. It returns the requests built by the first group whose switch produces bytes, or null.
 * processIncomingMessage takes a received frame, decodes its command byte, parameter code and
 * value, and writes the result into the device's params, mostly as Report updates. The OID_ and
 * BYTE_ constant pairs are shared by both directions, so a code changed for one direction must
 * also change in the matching switch of the other. Some branches read params that other branches
 * write, such as the product name, the manufacturer, the aspect bits and the alarm word, so their
 * results depend on which frames arrived earlier.
 */
package com.tallarix.camera.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParameterEncodingException;

import java.io.IOException;

/**
 * Converts parameter values into CameraParamChangeRequests and applies
 * messages received from the camera to the device params.
 * @category Camera
 */
public class ProtocolParamAdapter 
{

   /**
    * Holds the shared adapter returned by getDefault. It stays null until the first call creates
    * it, and nothing in the shown code resets it.
    */
   private static ProtocolParamAdapter single;

   /**
    * The first call creates the instance and later calls return that same object. The adapter has
    * no instance fields, only static constants, so callers sharing it share no per-instance state.
    */
   public static ProtocolParamAdapter getDefault() {
	   if (single == null) {
		   single = new ProtocolParamAdapter();
	   }
	   return single;
   }

	
	 /**
	  * processIncomingMessage stores the first two strings as the model name when the manufacturer
	  * param matches. The branches that single out particular products compare the product-name
	  * param with string literals of their own, not with these constants, so editing a value here
	  * leaves those checks unchanged.
	  */
	 public static final String MODEL_AC_H200 = "AC-H200-UCHR";
	 public static final String MODEL_AC_Z50 = "AC-Z50-UCHR";
	 public static final String MODEL_HITACHI_H200 = "DK-H200";  
	 public static final String MODEL_HITACHI_Z50 = "DK-Z50";  
 

	 /**
	  * These codes are matched against byte 1 of incoming 0xE8/0xEA frames. Each selects which of
	  * the three address params receives the 32-bit value held in bytes 2 to 5.
	  */
	 public static final String OID_ETHERNET_IP  = "params.ethernet.ip";
	 public static final byte   BYTE_ETHERNET_IP = (byte)0x02;
	 public static final String OID_ETHERNET_SUBNET  = "params.ethernet.subnet";
	 public static final byte   BYTE_ETHERNET_SUBNET = (byte)0x03;
	 public static final String OID_ETHERNET_GATEWAY  = "params.ethernet.gateway";
	 public static final byte   BYTE_ETHERNET_GATEWAY = (byte)0x04;
	 public static final String OID_ETHERNET_APPLY  = "params.ethernet.apply";
	 public static final byte   BYTE_ETHERNET_APPLY = (byte)0x07;
	 /**
	  * Gathers the three address codes decoded from 0xE8 frames. The array name follows that
	  * command byte, in the same way BYTES_30, BYTES_54 and BYTES_20 follow the command bytes of
	  * their groups in getCameraMessageForParam.
	  */
	 public static final byte[] BYTES_E8 = { BYTE_ETHERNET_IP,
		                                     BYTE_ETHERNET_SUBNET,
		                                     BYTE_ETHERNET_GATEWAY };
	 /**
	  * These two OIDs have no BYTE_ partner. getCameraMessageForParam builds their three-byte
	  * frames from literals, and processIncomingMessage reads their state from 0x0a frames whose
	  * byte 1 is 1 or 3.
	  */
	 public static final String OID_CONTROL_ENABLED = "paintbox.control.on";
	 public static final String OID_IRIS_CONTROL_ENABLED = "paintbox.control.iris.on";
   /**
    * From here to BYTES_30, each OID_ string is paired with the code that becomes byte 1 of an
    * outgoing 0x30 frame. The receive side matches byte 1 of incoming 0x30/0x32 frames against the
    * same codes, written there as literals, so a changed code must be edited in both switches.
    */
   public static final String OID_WHITE_GAIN_R  = "paintbox.whitebalance.gain.r";
   public static final byte   BYTE_WHITE_GAIN_R = 0x0;
   public static final String OID_WHITE_GAIN_G  = "paintbox.whitebalance.gain.g";
   public static final byte   BYTE_WHITE_GAIN_G = 0x1;
   public static final String OID_WHITE_GAIN_B  = "paintbox.whitebalance.gain.b";
   public static final byte   BYTE_WHITE_GAIN_B = 0x2;
   public static final String OID_GAMMA_R  = "paintbox.gamma.r";
   public static final byte   BYTE_GAMMA_R = 0x3;
   public static final String OID_GAMMA_G  = "paintbox.gamma.g";
   public static final byte   BYTE_GAMMA_G = 0x4;
   public static final String OID_GAMMA_B  = "paintbox.gamma.b";
   public static final byte   BYTE_GAMMA_B = 0x5;
   public static final String OID_FLARE_R  = "paintbox.flare.r";
   public static final byte   BYTE_FLARE_R = 0x6;
   public static final String OID_FLARE_G  = "paintbox.flare.g";
   public static final byte   BYTE_FLARE_G = 0x7;
   public static final String OID_FLARE_B  = "paintbox.flare.b";
   public static final byte   BYTE_FLARE_B = 0x8;
   public static final String OID_BLACK_R  = "paintbox.black.r";
   public static final byte   BYTE_BLACK_R = 0x9;
   public static final String OID_BLACK_G  = "paintbox.black.g";
   public static final byte   BYTE_BLACK_G = 0xa;
   public static final String OID_BLACK_B  = "paintbox.black.b";
   public static final byte   BYTE_BLACK_B = 0xb;
   public static final String OID_KNEE_R  = "paintbox.knee.r";
   public static final byte   BYTE_KNEE_R = 0xc;
   public static final String OID_KNEE_G  = "color_knee_g_knee";
   public static final byte   BYTE_KNEE_G = 0xd;
   public static final String OID_KNEE_B  = "paintbox.knee.b";
   public static final byte   BYTE_KNEE_B = 0xe;
   public static final String OID_SLOPE_R  = "paintbox.knee.slope.r";
   public static final byte   BYTE_SLOPE_R = 0xf;
   public static final String OID_SLOPE_G  = "color_knee_g_slope";
   public static final byte   BYTE_SLOPE_G = 0x10;
   public static final String OID_SLOPE_B  = "paintbox.knee.slope.b";
   public static final byte   BYTE_SLOPE_B = 0x11;
   public static final String OID_WHITE_CLIP  = "paintbox.whiteclip.level";
   public static final byte   BYTE_WHITE_CLIP = 0x13;
   public static final String OID_GAMMA_TABLE  = "paintbox.gamma.table";
   public static final byte   BYTE_GAMMA_TABLE = 0x25;
   public static final String OID_GAMMA_TOTAL  = "paintbox.gamma.total";
   public static final byte   BYTE_GAMMA_TOTAL = 0x27;
   public static final String OID_KNEE_TOTAL  = "paintbox.knee.total";
   public static final byte   BYTE_KNEE_TOTAL = 0x28;
   public static final String OID_SLOPE_TOTAL  = "paintbox.knee.slope.total";
   public static final byte   BYTE_SLOPE_TOTAL = 0x29;
   public static final String OID_MASTER_BLACK  = "paintbox.black.master_black";
   public static final byte   BYTE_MASTER_BLACK = 0x2b;
   public static final String OID_DETAIL_LEVEL  = "paintbox.detail.level";
   public static final byte   BYTE_DETAIL_LEVEL = 0x2c;
   public static final String OID_BLACK_STRETCH  = "paintbox.gamma.blackstretch.level";
   public static final byte   BYTE_BLACK_STRETCH = 0x2d;
   public static final String OID_IRIS_CONTROL  = "paintbox.iris.control";
   public static final byte   BYTE_IRIS_CONTROL = 0x2e;
   public static final String OID_GL_PHASE  = "paintbox.gl_phase";
   public static final byte   BYTE_GL_PHASE = 0x34;
   public static final String OID_SHUTTER_VAR  = "paintbox.shutter.variable";
   public static final byte   BYTE_SHUTTER_VAR = 0x38;
   public static final String OID_ALC_TRIM  = "paintbox.alc.trim";
   public static final byte   BYTE_ALC_TRIM = 0x39;
   public static final String OID_IRIS_SPEED  = "paintbox.iris.speed";
   public static final byte   BYTE_IRIS_SPEED = 0x3a;
   public static final String OID_IRIS_CLOSE_LIMIT  = "paintbox.iris.close_limit";
   public static final byte   BYTE_IRIS_CLOSE_LIMIT = 0x3b;
   public static final String OID_IRIS_OPEN_LIMIT  = "paintbox.iris.open_limit";
   public static final byte   BYTE_IRIS_OPEN_LIMIT = 0x3c;
   public static final String OID_MASKING_HUE_R  = "paintbox.masking.hue.r";
   public static final byte   BYTE_MASKING_HUE_R = 0x40;
   public static final String OID_MASKING_HUE_G  = "paintbox.masking.hue.g";
   public static final byte   BYTE_MASKING_HUE_G = 0x41;
   public static final String OID_MASKING_HUE_B  = "paintbox.masking.hue.b";
   public static final byte   BYTE_MASKING_HUE_B = 0x42;
   public static final String OID_MASKING_HUE_Y  = "paintbox.masking.hue.y";
   public static final byte   BYTE_MASKING_HUE_Y = 0x43;
   public static final String OID_MASKING_HUE_C  = "paintbox.masking.hue.c";
   public static final byte   BYTE_MASKING_HUE_C = 0x44;
   public static final String OID_MASKING_HUE_M  = "paintbox.masking.hue.m";
   public static final byte   BYTE_MASKING_HUE_M = 0x45;
   public static final String OID_MASKING_SAT_R  = "paintbox.masking.sat.r";
   public static final byte   BYTE_MASKING_SAT_R = 0x46;
   public static final String OID_MASKING_SAT_G  = "paintbox.masking.sat.g";
   public static final byte   BYTE_MASKING_SAT_G = 0x47;
   public static final String OID_MASKING_SAT_B  = "paintbox.masking.sat.b";
   public static final byte   BYTE_MASKING_SAT_B = 0x48;
   public static final String OID_MASKING_SAT_Y  = "paintbox.masking.sat.y";
   public static final byte   BYTE_MASKING_SAT_Y = 0x49;
   public static final String OID_MASKING_SAT_C  = "paintbox.masking.sat.c";
   public static final byte   BYTE_MASKING_SAT_C = 0x4a;
   public static final String OID_MASKING_SAT_M  = "paintbox.masking.sat.m";
   public static final byte   BYTE_MASKING_SAT_M = 0x4b;
   public static final String OID_LINEAR_RG  = "paintbox.masking.linear.rg";
   public static final byte   BYTE_LINEAR_RG = 0x4c;
   public static final String OID_LINEAR_GB  = "paintbox.masking.linear.gb";
   public static final byte   BYTE_LINEAR_GB = 0x4d;
   public static final String OID_LINEAR_BR  = "paintbox.masking.linear.br";
   public static final byte   BYTE_LINEAR_BR = 0x4e;
   public static final String OID_LINEAR_GR  = "paintbox.masking.linear.gr";
   public static final byte   BYTE_LINEAR_GR = 0x4f;
   public static final String OID_LINEAR_BG  = "paintbox.masking.linear.bg";
   public static final byte   BYTE_LINEAR_BG = 0x50;
   public static final String OID_LINEAR_RB  = "paintbox.masking.linear.rb";
   public static final byte   BYTE_LINEAR_RB = 0x51;
   public static final String OID_CHROMA_SAT_LEVEL  = "paintbox.chromasat.level";
   public static final byte   BYTE_CHROMA_SAT_LEVEL = 0x52;
   public static final String OID_DETAIL_LEVEL_DEP  = "paintbox.detail.level_dep";
   public static final byte   BYTE_DETAIL_LEVEL_DEP = 0x53;
   public static final String OID_DETAIL_PN_BALANCE  = "paintbox.detail.pn_balance";
   public static final byte   BYTE_DETAIL_PN_BALANCE = 0x56;
   public static final String OID_DETAIL_FREQ  = "paintbox.detail.frequency";
   public static final byte   BYTE_DETAIL_FREQ = 0x57;
   public static final String OID_CH1_SKIN_LEVEL  = "paintbox.detial.ch1.level";
   public static final byte   BYTE_CH1_SKIN_LEVEL = 0x58;
   public static final String OID_CH1_SKIN_PHASE = "paintbox.detial.ch1.phase";
   public static final byte   BYTE_CH1_SKIN_PHASE = 0x59;
   public static final String OID_CH1_SKIN_WIDTH  = "paintbox.detail.ch1.width";
   public static final byte   BYTE_CH1_SKIN_WIDTH = 0x5a;
   public static final String OID_KNEE_WHITE  = "paintbox.detail.knee.white";
   public static final byte   BYTE_KNEE_WHITE = 0x5b;
   public static final String OID_KNEE_BLACK  = "paintbox.detail.knee.black";
   public static final byte   BYTE_KNEE_BLACK = 0x5c;
   public static final String OID_HIGH_CHROMA_R  = "paintbox.highchroma.r";
   public static final byte   BYTE_HIGH_CHROMA_R = 0x5d;
   public static final String OID_HIGH_CHROMA_G  = "paintbox.highchroma.g";
   public static final byte   BYTE_HIGH_CHROMA_G = 0x5e;
   public static final String OID_HIGH_CHROMA_B  = "paintbox.highchroma.b";
   public static final byte   BYTE_HIGH_CHROMA_B = 0x5f;
   public static final String OID_SKIN_MASK_SAT  = "paintbox.masking.sat.skin";
   public static final byte   BYTE_SKIN_MASK_SAT = 0x67;
   public static final String OID_SKIN_MASK_HUE  = "paintbox.masking.hue.skin";
   public static final byte   BYTE_SKIN_MASK_HUE = 0x68;
   public static final String OID_CH2_SKIN_LEVEL  = "paintbox.detail.ch2.level";
   public static final byte   BYTE_CH2_SKIN_LEVEL = 0x6a;
   public static final String OID_CH2_SKIN_PHASE  = "paintbox.detail.ch2.phase";
   public static final byte   BYTE_CH2_SKIN_PHASE = 0x6b;
   public static final String OID_CH2_SKIN_WIDTH  = "paintbox.detail.ch2.width";
   public static final byte   BYTE_CH2_SKIN_WIDTH = 0x6c;
   public static final String OID_GAIN_H  = "paintbox.detail.gain.h";
   public static final byte   BYTE_GAIN_H = 0x6e;
   public static final String OID_GAIN_V  = "paintbox.detail.gain.v";
   public static final byte   BYTE_GAIN_V = 0x6f;
   public static final String OID_CRISP_H  = "paintbox.detail.crisp.h";
   public static final byte   BYTE_CRISP_H = 0x70;
   public static final String OID_CRISP_V  = "paintbox.detail.crisp.v";
   public static final byte   BYTE_CRISP_V = 0x71;
   public static final String OID_SKIN_THRESHOLD  = "paintbox.detail.threshold";
   public static final byte   BYTE_SKIN_THRESHOLD = 0x73;
   public static final String OID_KNEE_DETAIL  = "paintbox.detail.knee.level";
   public static final byte   BYTE_KNEE_DETAIL = 0x77;
   public static final String OID_KNEE_SAT_LEVEL  = "paintbox.knee.sat.level";
   public static final byte   BYTE_KNEE_SAT_LEVEL = 0x78;
   public static final String OID_SAW_RH  = "paintbox.whiteshading.saw.h.r";
   /**
    * Codes from 0x80 upward need the byte cast and are negative as Java bytes. For that reason the
    * receive side switches on 0xff & inBytes[1] for this group.
    */
   public static final byte   BYTE_SAW_RH = (byte)0x8c;
   public static final String OID_SAW_GH  = "paintbox.whiteshading.saw.h.g";
   public static final byte   BYTE_SAW_GH = (byte)0x8d;
   public static final String OID_SAW_BH  = "paintbox.whiteshading.saw.h.b";
   public static final byte   BYTE_SAW_BH = (byte)0x8e;
   public static final String OID_SAW_RV  = "paintbox.whiteshading.saw.v.r";
   public static final byte   BYTE_SAW_RV = (byte)0x8f;
   public static final String OID_SAW_GV  = "paintbox.whiteshading.saw.v.g";
   public static final byte   BYTE_SAW_GV = (byte)0x90;
   public static final String OID_SAW_BV  = "paintbox.whiteshading.saw.v.b";
   public static final byte   BYTE_SAW_BV = (byte)0x91;
   public static final String OID_PARA_RH  = "paintbox.whtieshading.para.h.r";
   public static final byte   BYTE_PARA_RH = (byte)0x92;
   public static final String OID_PARA_GH  = "paintbox.whiteshading.para.h.g";
   public static final byte   BYTE_PARA_GH = (byte)0x93;
   public static final String OID_PARA_BH  = "paintbox.whiteshading.para.h.b";
   public static final byte   BYTE_PARA_BH = (byte)0x94;
   public static final String OID_PARA_RV  = "paintbox.whiteshading.param.v.r";
   public static final byte   BYTE_PARA_RV = (byte)0x95;
   public static final String OID_PARA_GV  = "paintbox.whiteshading.param.v.g";
   public static final byte   BYTE_PARA_GV = (byte)0x96;
   public static final String OID_PARA_BV  = "paintbox.whiteshading.param.v.b";
   public static final byte   BYTE_PARA_BV = (byte)0x97;
   public static final String OID_SKIN_SENS  = "paintbox.detail.sens";
   public static final byte   BYTE_SKIN_SENS = (byte)0xd0;
   public static final String OID_SKIN_RANGE  = "paintbox.detail.range";
   public static final byte   BYTE_SKIN_RANGE = (byte)0xd1;
   
   
   /**
    * Lists every 0x30-group code in ascending order, from 0x00 up to 0xd1, following the order of
    * the constants above.
    */
   public static final byte[] BYTES_30 = { BYTE_WHITE_GAIN_R,
		                                   BYTE_WHITE_GAIN_G,
		                                   BYTE_WHITE_GAIN_B,
		                                   BYTE_GAMMA_R,
		                                   BYTE_GAMMA_G,
		                                   BYTE_GAMMA_B,
		                                   BYTE_FLARE_R,
		                                   BYTE_FLARE_G,
		                                   BYTE_FLARE_B,
		                                   BYTE_BLACK_R,
		                                   BYTE_BLACK_G,
		                                   BYTE_BLACK_B,
		                                   BYTE_KNEE_R,
		                                   BYTE_KNEE_G,
		                                   BYTE_KNEE_B,
		                                   BYTE_SLOPE_R,
		                                   BYTE_SLOPE_G,
		                                   BYTE_SLOPE_B,
		                                   BYTE_WHITE_CLIP,
		                                   BYTE_GAMMA_TABLE,
		                                   BYTE_GAMMA_TOTAL,
		                                   BYTE_KNEE_TOTAL,
		                                   BYTE_SLOPE_TOTAL,
		                                   BYTE_MASTER_BLACK,
		                                   BYTE_DETAIL_LEVEL,
		                                   BYTE_BLACK_STRETCH,
		                                   BYTE_IRIS_CONTROL,
		                                   BYTE_GL_PHASE,
		                                   BYTE_SHUTTER_VAR,
		                                   BYTE_ALC_TRIM,
		                                   BYTE_IRIS_SPEED,
		                                   BYTE_IRIS_CLOSE_LIMIT,
		                                   BYTE_IRIS_OPEN_LIMIT,
		                                   BYTE_MASKING_HUE_R,
		                                   BYTE_MASKING_HUE_G,
		                                   BYTE_MASKING_HUE_B,
		                                   BYTE_MASKING_HUE_Y,
		                                   BYTE_MASKING_HUE_C,
		                                   BYTE_MASKING_HUE_M,
		                                   BYTE_MASKING_SAT_R,
		                                   BYTE_MASKING_SAT_G,
		                                   BYTE_MASKING_SAT_B,
		                                   BYTE_MASKING_SAT_Y,
		                                   BYTE_MASKING_SAT_C,
		                                   BYTE_MASKING_SAT_M,
		                                   BYTE_LINEAR_RG,
		                                   BYTE_LINEAR_GB,
		                                   BYTE_LINEAR_BR,
		                                   BYTE_LINEAR_GR,
		                                   BYTE_LINEAR_BG,
		                                   BYTE_LINEAR_RB,
		                                   BYTE_CHROMA_SAT_LEVEL,
		                                   BYTE_DETAIL_LEVEL_DEP,
		                                   BYTE_DETAIL_PN_BALANCE,
		                                   BYTE_DETAIL_FREQ,
		                                   BYTE_CH1_SKIN_LEVEL,
		                                   BYTE_CH1_SKIN_PHASE,
		                                   BYTE_CH1_SKIN_WIDTH,
		                                   BYTE_KNEE_WHITE,
		                                   BYTE_KNEE_BLACK,
		                                   BYTE_HIGH_CHROMA_R,
		                                   BYTE_HIGH_CHROMA_G,
		                                   BYTE_HIGH_CHROMA_B,
		                                   BYTE_SKIN_MASK_SAT,
		                                   BYTE_SKIN_MASK_HUE,
		                                   BYTE_CH2_SKIN_LEVEL,
		                                   BYTE_CH2_SKIN_PHASE,
		                                   BYTE_CH2_SKIN_WIDTH,
		                                   BYTE_GAIN_H,
		                                   BYTE_GAIN_V,
		                                   BYTE_CRISP_H,
		                                   BYTE_CRISP_V,
		                                   BYTE_SKIN_THRESHOLD,
		                                   BYTE_KNEE_DETAIL,
		                                   BYTE_KNEE_SAT_LEVEL,
		                                   BYTE_SAW_RH,
		                                   BYTE_SAW_GH,
		                                   BYTE_SAW_BH,
		                                   BYTE_SAW_RV,
		                                   BYTE_SAW_GV,
		                                   BYTE_SAW_BV,
		                                   BYTE_PARA_RH,
		                                   BYTE_PARA_GH,
		                                   BYTE_PARA_BH,
		                                   BYTE_PARA_RV,
		                                   BYTE_PARA_GV,
		                                   BYTE_PARA_BV,
		                                   BYTE_SKIN_SENS,
		                                   BYTE_SKIN_RANGE
   };
   /**
    * The 0x54 group restarts its codes at 0x00, so BYTE_MASKING_HUE_RM has the same value as
    * BYTE_WHITE_GAIN_R. The frame's command byte keeps the two groups apart: 0x54 when sending,
    * 0x54 or 0x56 when receiving.
    */
   public static final String OID_MASKING_HUE_RM = "paintbox.masking.hue.rm";
   public static final byte BYTE_MASKING_HUE_RM = 0x00;
   public static final String OID_MASKING_HUE_MB = "paintbox.masking.hue.mb";
   public static final byte BYTE_MASKING_HUE_MB = 0x01;
   public static final String OID_MASKING_HUE_BC = "paintbox.masking.hue.bc";
   public static final byte BYTE_MASKING_HUE_BC = 0x02;
   public static final String OID_MASKING_HUE_CG = "paintbox.masking.hue.cg";
   public static final byte BYTE_MASKING_HUE_CG = 0x03;
   public static final String OID_MASKING_HUE_GY = "paintbox.masking.hue.gy";
   public static final byte BYTE_MASKING_HUE_GY = 0x04;
   public static final String OID_MASKING_HUE_YR = "paintbox.masking.hue.yr";
   public static final byte BYTE_MASKING_HUE_YR = 0x05;
   public static final String OID_MASKING_SAT_RM = "paintbox.masking.sat.rm";
   public static final byte BYTE_MASKING_SAT_RM = 0x06;
   public static final String OID_MASKING_SAT_MB = "paintbox.masking.sat.mb";
   public static final byte BYTE_MASKING_SAT_MB = 0x07;
   public static final String OID_MASKING_SAT_BC = "paintbox.masking.sat.bc";
   public static final byte BYTE_MASKING_SAT_BC = 0x08;
   public static final String OID_MASKING_SAT_CG = "paintbox.masking.sat.cg";
   public static final byte BYTE_MASKING_SAT_CG = 0x09;
   public static final String OID_MASKING_SAT_GY = "paintbox.masking.sat.gy";
   public static final byte BYTE_MASKING_SAT_GY = 0x0a;
   public static final String OID_MASKING_SAT_YR = "paintbox.masking.sat.yr";
   public static final byte BYTE_MASKING_SAT_YR = 0x0b;
   public static final String OID_U_GAMMA_TABLE = "paintbox.ugamma.table";
   public static final byte BYTE_U_GAMMA_TABLE = 0x0d;
   public static final String OID_AUTO_CHROMA_LEVEL = "paintbox.autochroma.on";
   public static final byte BYTE_AUTO_CHROMA_LEVEL = 0x15;
   public static final String OID_BLACK_GAMMA_R = "paintbox.gamma.black.r";
   public static final byte BYTE_BLACK_GAMMA_R = 0x16;
   public static final String OID_BLACK_GAMMA_G = "paintbox.gamma.black.g";
   public static final byte BYTE_BLACK_GAMMA_G = 0x17;
   public static final String OID_BLACK_GAMMA_B = "paintbox.gamma.black.b";
   public static final byte BYTE_BLACK_GAMMA_B = 0x18;
   public static final String OID_BLACK_M = "paintbox.gamma.m_black";
   public static final byte BYTE_BLACK_M = 0x19;
   public static final String OID_GAMMA_RANGE = "paintbox.gamma.range";
   public static final byte BYTE_GAMMA_RANGE = 0x1a;
   /**
    * Lists the 0x54-group codes: 0x00 to 0x0b for the twelve masking values, then the table,
    * auto-chroma, black-gamma, master-black and range codes.
    */
   public static final byte[] BYTES_54 = { BYTE_MASKING_HUE_RM,
		                                   BYTE_MASKING_HUE_MB,
		                                   BYTE_MASKING_HUE_BC,
		                                   BYTE_MASKING_HUE_CG,
		                                   BYTE_MASKING_HUE_GY,
		                                   BYTE_MASKING_HUE_YR,
		                                   BYTE_MASKING_SAT_RM,
		                                   BYTE_MASKING_SAT_MB,
		                                   BYTE_MASKING_SAT_BC,
		                                   BYTE_MASKING_SAT_CG,
		                                   BYTE_MASKING_SAT_GY,
		                                   BYTE_MASKING_SAT_YR,
		                                   BYTE_U_GAMMA_TABLE,
		                                   BYTE_AUTO_CHROMA_LEVEL,
		                                   BYTE_BLACK_GAMMA_R,
		                                   BYTE_BLACK_GAMMA_G,
		                                   BYTE_BLACK_GAMMA_B,
		                                   BYTE_BLACK_M,
		                                   BYTE_GAMMA_RANGE
   };
   /**
    * From here to BYTES_20 the codes belong to the 0x20 group. In this group several params share
    * one code, and each param owns different bits of the value byte. For example, GAMMA_ON,
    * KNEE_ON, WHITE_CLIP_ON, MASKING_ON and DETAIL_ON all use 0x02; they differ only in the bits
    * they set and in the complement sent as the fourth byte.
    */
   public static final String OID_PARALLEL_CONTROL_ENABLED = "paintbox.control.para.on";
   /**
    * Has the same number as BYTE_CH2_SKIN_LEVEL (0x6a). The two are kept apart because one travels
    * in 0x20 frames and the other in 0x30 frames.
    */
   public static final byte BYTE_PARALLEL_CONTROL_ENABLED = 0x6a;
   public static final String OID_ND_FILTER                = "paintbox.nd_filter";
   /**
    * ND_FILTER, ECC_FILTER, FILTER_MODE and CAP_ON share code 0x00 and split its value byte
    * between them. ND takes bits 0 to 2, ECC bits 3 to 5, filter mode bit 6 and cap bit 7,
    * matching the fourth bytes 0xf8, 0xC7, 0xbf and 0x7f sent with each.
    */
   public static final byte BYTE_ND_FILTER= (byte)0x00;
   public static final String OID_ECC_FILTER                = "paintbox.ecc_filter";
   public static final byte BYTE_ECC_FILTER= (byte)0x00;
   public static final String OID_FILTER_MODE                = "paintbox.filter_mode";
   public static final byte BYTE_FILTER_MODE= (byte)0x00;
   public static final String OID_CAP_ON                = "paintbox.cap.on";
   public static final byte BYTE_CAP_ON= (byte)0x00;
   public static final String OID_MASTERGAIN_PRESET                = "paintbox.mastergain.preset";
   public static final byte BYTE_MASTERGAIN_PRESET= (byte)0x01;
   public static final String OID_AGC_LIMIT                = "paintbox.mastergain.agc_limit";
   public static final byte BYTE_AGC_LIMIT= (byte)0x26;
   public static final String OID_ALC_LOW                = "paintbox.mastergain.alc_low";
   public static final byte BYTE_ALC_LOW= (byte)0x54;
   public static final String OID_ALC_MID                = "paintbox.mastergain.alc_mid";
   public static final byte BYTE_ALC_MID= (byte)0x55;
   public static final String OID_ALC_HIGH                = "paintbox.mastergain.alc_high";
   public static final byte BYTE_ALC_HIGH= (byte)0x56;
   /**
    * All five menu OIDs send code 0x10. The action is carried in the third byte: 0x10 up, 0x20
    * down, 0x40 right, 0x80 left, 0x02 on. These constants alone therefore cannot tell the actions
    * apart.
    */
   public static final String OID_MENU_UP                = "params.menu.up";
   public static final byte BYTE_MENU_UP= (byte)0x10;
   public static final String OID_MENU_DOWN                = "params.menu.down";
   public static final byte BYTE_MENU_DOWN= (byte)0x10;
   public static final String OID_MENU_LEFT                = "params.menu.left";
   public static final byte BYTE_MENU_LEFT= (byte)0x10;
   public static final String OID_MENU_RIGHT                = "params.menu.right";
   public static final byte BYTE_MENU_RIGHT= (byte)0x10;
   public static final String OID_MENU_ON                = "params.menu.on";
   public static final byte BYTE_MENU_ON= (byte)0x10;
   public static final String OID_GAMMA_ON = "paintbox.gamma.on";
   public static final byte BYTE_GAMMA_ON = 0x02;
   public static final String OID_KNEE_ON = "paintbox.knee.on";
   public static final byte BYTE_KNEE_ON = 0x02;
   public static final String OID_WHITE_CLIP_ON = "paintbox.whiteclip.on";
   public static final byte BYTE_WHITE_CLIP_ON = 0x02;
   public static final String OID_MASKING_ON = "paintbox.masking.on";
   public static final byte BYTE_MASKING_ON = 0x02;
   public static final String OID_DETAIL_ON = "paintbox.detail.on";
   public static final byte BYTE_DETAIL_ON = 0x2;
   public static final String OID_RED_TALLY_ON = "tally.redtally.on";
   public static final byte BYTE_RED_TALLY_ON = 0x3;
   public static final String OID_GREEN_TALLY_ON = "tally.greentally.on";
   public static final byte BYTE_GREEN_TALLY_ON = 0x3;
   public static final String OID_IRIS_AUTO = "paintbox.iris.auto_on";
   public static final byte BYTE_IRIS_AUTO = 0x04;
   public static final String OID_MASTER_GAIN_MODE = "paintbox.mastergain.mode";
   public static final byte BYTE_MASTER_GAIN_MODE = 0x04;
   public static final String OID_WHITE_GAIN_MODE = "paintbox.whitebalance.mode";
   public static final byte BYTE_WHITE_GAIN_MODE = 0x04;
   public static final String OID_AUTO_KNEE_ON = "paintbox.knee.auto";
   public static final byte BYTE_AUTO_KNEE_ON = 0x04;
   public static final String OID_SHUTTER_MODE = "paintbox.shutter.mode";
   public static final byte BYTE_SHUTTER_MODE = 0x05;
   public static final String OID_SHUTTER_PRE = "paintbox.shutter.preset";
   public static final byte BYTE_SHUTTER_PRE = 0x05;
   public static final String OID_FLARE_ON = "paintbox.flare.on";
   public static final byte BYTE_FLARE_ON = 0x06;
   public static final String OID_SKIN_MASK_ON = "paintbox.masking.skin.on";
   public static final byte BYTE_SKIN_MASK_ON = 0x06;
   public static final String OID_DETAIL_KNEE_ON = "paintbox.detial.knee.on";
   public static final byte BYTE_DETAIL_KNEE_ON = 0x06;
   public static final String OID_SKIN_DETAIL_ON = "paintbox.detail.skin.on";
   public static final byte BYTE_SKIN_DETAIL_ON = 0x06;
   public static final String OID_HIGH_CHROMA_ON = "paintbox.highchroma.on";
   public static final byte BYTE_HIGH_CHROMA_ON = 0x06;
   public static final String OID_MON_ASPECT = "paintbox.mon_aspect";
   /**
    * getCameraMessageForParam uses this code on the product-specific MON_OUT path. There the
    * monitor output value is split between bit 0x40 of code 0x07 and bit 0x10 of code 0x25.
    */
   public static final byte BYTE_MON_ASPECT_Z50 = 0x07;
   public static final String OID_BLACK_STRETCH_ON = "paintbox.gamma.blackstretch.on";
   public static final byte BYTE_BLACK_STRETCH_ON = 0x08;
   public static final String OID_BARS_ON = "paintbox.bars.on";
   public static final byte BYTE_BARS_ON = 0x08;
   public static final String OID_TEST_ON = "paintbox.test.on";
   public static final byte BYTE_TEST_ON = 0x09;
   public static final String OID_SKIN_GATE_ON = "paintbox.detail.skin.gate.on";
   public static final byte BYTE_SKIN_GATE_ON = 0x0a;
   public static final String OID_KNEE_SAT_ON = "paintbox.knee.sat.on";
   public static final byte BYTE_KNEE_SAT_ON = 0x16;
   public static final String OID_U_GAMMA_ON = "paintbox.ugamma.on";
   public static final byte BYTE_U_GAMMA_ON = 0x18;
   public static final String OID_ALC_GATE = "paintbox.alc.gate";
   public static final byte BYTE_ALC_GATE = 0x1d;
   public static final String OID_BLACK_GAMMA_ON = "paintbox.gamma.black.on";
   public static final byte BYTE_BLACK_GAMMA_ON = 0x18;
   public static final String OID_HDR_ON = "paintbox.hdr.on";
   public static final byte BYTE_HDR_ON = 0x18;
   public static final String OID_DETECT_GATE = "paintbox.detect_gate";
   public static final byte BYTE_DETECT_GATE = 0x19;
   public static final String OID_IRIS_GATE = "paintbox.iris_gate";
   public static final byte BYTE_IRIS_GATE = 0x19;
   public static final String OID_CHAR_DISP_ON = "paintbox.chardisplay.on";
   public static final byte BYTE_CHAR_DISP_ON = 0x1b;
   public static final String OID_CH1_SKIN_PHASE_TYPE = "paintbox.detail.ch1.phase_param";
   public static final byte BYTE_CH1_SKIN_PHASE_TYPE = 0x20;
   public static final String OID_CH2_SKIN_PHASE_TYPE = "paintbox.detail.ch2.phase_param";
   public static final byte BYTE_CH2_SKIN_PHASE_TYPE = 0x21;
   /**
    * OID_MONO_ON holds the same string as OID_SCAN_RATE, so either constant reaches the scan-rate
    * cases of both switches.
    */
   public static final String OID_MONO_ON = "paintbox.scan_rate";
   public static final byte BYTE_MONO_ON = 0x24;
   public static final String OID_SCAN_RATE = "paintbox.scan_rate";
   public static final byte BYTE_SCAN_RATE = 0x24;
   /**
    * The three codes below all have the value 0x25. Monitor output uses bit 0x10, SDI output bit
    * 0x40 and SDI aspect bit 0x80, and each is sent with its own complement as the fourth byte.
    */
   public static final byte BYTE_MON_OUT_Z50 = 0x25;
   public static final byte BYTE_SDI_OUT_Z50 = 0x25;
   public static final byte BYTE_SDI_ASPECT_Z50 = 0x25;
   public static final String OID_SDI_ASPECT = "paintbox.sdi_aspect";
   public static final String OID_LENS_FILE ="paintbox.whiteshading.lens";
   public static final byte   BYTE_LENS_FILE = (byte)0x28;
   public static final String OID_ALC_PEAK_AVE ="paintbox.alc.peak_ave";
   public static final byte   BYTE_ALC_PEAK_AVE = (byte)0x2a;
   public static final String OID_AUTO_CHROMA ="paintbox.autochroma.level";
   public static final byte   BYTE_AUTO_CHROMA = (byte)0x32;
   public static final String OID_CHROMA_SAT_ON ="paintbox.chromasat.on";
   public static final byte   BYTE_CHROMA_SAT_ON = (byte)0x32;
   public static final String OID_DETAIL_SOURCE ="paintbox.detail.source";
   public static final byte   BYTE_DETAIL_SOURCE = (byte)0x32;
   public static final String OID_SKIN_CH_SELECT ="paintbox.detail.ch_select";
   public static final byte   BYTE_SKIN_CH_SELECT = (byte)0x35;
   public static final String OID_SKIN_GATE_IND ="paintbox.detail.skin.gate.ind";
   public static final byte   BYTE_SKIN_GATE_IND = (byte)0x35;
   public static final String OID_FAN_MODE   = "paintbox.fan_mode";
   public static final byte   BYTE_FAN_MODE  = (byte)0x3d;
   public static final String OID_MASKING_PRESET_TYPE   = "paintbox.masking.preset_type";
   public static final byte   BYTE_MASKING_PRESET_TYPE  = (byte)0x57;
   public static final String OID_SKIN_ZOOM_DEPEND   = "paintbox.detail.zoomdepend.on";
   public static final byte   BYTE_SKIN_ZOOM_DEPEND  = (byte)0x58;
   public static final String OID_SDI_MODE   = "paintbox.sdi_mode";
   public static final byte   BYTE_SDI_MODE  = (byte)0x58;
   public static final String OID_MON_OUT   = "paintbox.mon_out";
   public static final byte   BYTE_MON_OUT  = (byte)0x61;
   public static final String OID_SDI_OUT   = "paintbox.sdi_out";
   public static final byte   BYTE_SDI_OUT  = (byte)0x61;
   public static final String OID_HDR_SELECT   = "paintbox.hdr.select";
   public static final byte   BYTE_HDR_SELECT  = (byte)0x83;
   /**
    * Lists the 0x20-group codes in constant order, with repeats such as 0x00, 0x02, 0x04 and 0x06.
    * Each shared code appears once for every param that owns bits in it.
    */
   public static final byte[] BYTES_20 = { BYTE_PARALLEL_CONTROL_ENABLED,
		                                   BYTE_ND_FILTER,
		                                   BYTE_ECC_FILTER,
		                                   BYTE_FILTER_MODE,
		                                   BYTE_CAP_ON,
		                                   BYTE_MASTERGAIN_PRESET,
		                                   BYTE_AGC_LIMIT,
		                                   BYTE_ALC_LOW,
		                                   BYTE_ALC_MID,
		                                   BYTE_ALC_HIGH,
		                                   BYTE_MENU_ON,
		                                   BYTE_GAMMA_ON,
		                                   BYTE_KNEE_ON,
		                                   BYTE_WHITE_CLIP_ON,
		                                   BYTE_MASKING_ON,
		                                   BYTE_DETAIL_ON,
		                                   BYTE_RED_TALLY_ON,
		                                   BYTE_GREEN_TALLY_ON,
		                                   BYTE_IRIS_AUTO,
		                                   BYTE_MASTER_GAIN_MODE,
		                                   BYTE_WHITE_GAIN_MODE,
		                                   BYTE_AUTO_KNEE_ON,
		                                   BYTE_SHUTTER_MODE,
		                                   BYTE_SHUTTER_PRE,
		                                   BYTE_FLARE_ON,
		                                   BYTE_SKIN_MASK_ON,
		                                   BYTE_DETAIL_KNEE_ON,
		                                   BYTE_SKIN_DETAIL_ON,
		                                   BYTE_HIGH_CHROMA_ON,
		                                   BYTE_BLACK_STRETCH_ON,
		                                   BYTE_BARS_ON,
		                                   BYTE_TEST_ON,
		                                   BYTE_SKIN_GATE_ON,
		                                   BYTE_KNEE_SAT_ON,
		                                   BYTE_U_GAMMA_ON,
		                                   BYTE_ALC_GATE,
		                                   BYTE_BLACK_GAMMA_ON,
		                                   BYTE_DETECT_GATE,
		                                   BYTE_CHAR_DISP_ON,
		                                   BYTE_CH1_SKIN_PHASE_TYPE,
		                                   BYTE_CH2_SKIN_PHASE_TYPE,
		                                   BYTE_SCAN_RATE,
		                                   BYTE_LENS_FILE,
		                                   BYTE_ALC_PEAK_AVE,
		                                   BYTE_AUTO_CHROMA,
		                                   BYTE_CHROMA_SAT_ON,
		                                   BYTE_DETAIL_SOURCE,
		                                   BYTE_SKIN_CH_SELECT,
		                                   BYTE_SKIN_GATE_IND,
		                                   BYTE_FAN_MODE,
		                                   BYTE_MASKING_PRESET_TYPE,
		                                   BYTE_SKIN_ZOOM_DEPEND,
		                                   BYTE_SDI_MODE,
		                                   BYTE_MON_ASPECT_Z50,
		                                   BYTE_MON_OUT,
		                                   BYTE_SDI_OUT,
		                                   BYTE_SDI_ASPECT_Z50,
		                                   BYTE_HDR_SELECT
   };
   /**
    * These codes are used in 0x40 frames, which getCameraMessageForParam sends as two bytes with
    * no value. For these OIDs the number the caller passes is ignored.
    */
   public static final String OID_AUTO_WHITE_SET = "paintbox.auto_white";
   public static final byte BYTE_AUTO_WHITE_SET = 0x10;
   public static final String OID_AUTO_BLACK_SET = "paintbox.auto_black";
   public static final byte BYTE_AUTO_BLACK_SET = 0x20;
   public static final String OID_AUTO_WHITE_SHADE_SET = "paintbox.auto_whiteshading";
   public static final byte BYTE_AUTO_WHITE_SHADE_SET = 0x30;
   public static final String OID_AUTO_CH1_PHASE_SET = "paintbox.detail.ch1.auto_phase";
   public static final byte BYTE_AUTO_CH1_PHASE_SET = 0x50;
   public static final String OID_AUTO_CH2_PHASE_SET = "paintbox.detail.ch2.auto_phase";
   public static final byte BYTE_AUTO_CH2_PHASE_SET = 0x51;
   public static final String OID_AUTO_GRAY_SCALE_SET = "paintbox.auto_gray_scale";
   public static final byte BYTE_AUTO_GRAY_SCALE_SET = 0x41;
   /**
    * Codes 0, 1 and 2 of the 0x44 group. When sending, the level is converted to a signed offset
    * byte; incoming 0x44/0x46 frames with the same codes are converted back.
    */
   public static final String OID_AUTO_BLACK_LEVEL = "paintbox.auto_black_level";
   public static final byte BYTE_AUTO_BLACK_LEVEL = 0;
   public static final String OID_AUTO_FLARE_LEVEL = "paintbox.auto_flare_level";
   public static final byte BYTE_AUTO_FLARE_LEVEL = 1;
   public static final String OID_AUTO_GAMMA_LEVEL = "paintbox.auto_gamma_level";
   public static final byte BYTE_AUTO_GAMMA_LEVEL = 2;
   
   
   /**
    * Builds the camera messages that set the given param to the given value.
    * 
    * @return the requests to send, or null if the param is not handled
    */
   public CameraParamChangeRequest[] getCameraMessageForParam(Device device, final ObjectID oid, final Number value)
   {
	   
	   // sendBytes stays null until a case matches. Each group's switch is followed by a null
	   // check, so the first group that builds bytes wins and the later switches are skipped. An
	   // OID that no group handles, or a value rejected by a range check, falls through to the
	   // final null.
	   byte[] sendBytes = null;
	   // ack and reject start false, and only the control enables, HDR_ON and the 0x40 auto-set
	   // commands change them. Both are passed to the request built at the next null check; the
	   // menu cases pass their own literal flags instead.
	   boolean ack = false;
	   boolean reject = false;
	   
	   
	   // The control enables are built here but not returned here. The 0x30 switch below has no
	   // case for them, so their bytes survive it and are returned, with reject set, by the null
	   // check after that switch.
	   switch (oid.toString()) {
	   case OID_CONTROL_ENABLED:
		   // Only exactly 1 sends 0xff; 0, 2 or any other number sends 0. This frame has three
		   // bytes and no complement byte.
		   sendBytes = new byte[] {0x08, 0x00, value.intValue() == 1 ? (byte)0xff: (byte)0 };
		   reject = true;
		   break;
	   case OID_IRIS_CONTROL_ENABLED:
		   sendBytes = new byte[] {0x08, 0x02, value.intValue() == 1 ? (byte)0xff: 0 };
		   reject = true;
		   break;
	   default:
		   break;
	   }
	 
	   
	   // 0x30 frames have four bytes: command, parameter code, value, and a fixed zero.
	   byte cmdType = 0x30;
	   
	   switch (oid.toString()) {
	   case OID_WHITE_GAIN_R:
		   // byteValue keeps only the low 8 bits, so the caller must pass values in the signed
		   // byte range. For example, 200 would go out as 0xC8, the same byte as -56.
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_GAIN_R, value.byteValue(), 0};
		   break;
	   case OID_WHITE_GAIN_G:
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_GAIN_G, value.byteValue(), 0};
		   break;
	   case OID_WHITE_GAIN_B:
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_GAIN_B, value.byteValue(), 0};
		   break;
	   case OID_GAMMA_R:
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_R, value.byteValue(), 0};
		   break;
	   case OID_GAMMA_G:
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_G, value.byteValue(), 0};
		   break;
	   case OID_GAMMA_B:
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_B, value.byteValue(), 0};
		   break;
	   case OID_FLARE_R:
		   sendBytes = new byte[] {cmdType, BYTE_FLARE_R, value.byteValue(), 0};
		   break;
	   case OID_FLARE_G:
		   sendBytes = new byte[] {cmdType, BYTE_FLARE_G, value.byteValue(), 0};
		   break;
	   case OID_FLARE_B:
		   sendBytes = new byte[] {cmdType, BYTE_FLARE_B, value.byteValue(), 0};
		   break;
	   case OID_BLACK_R:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_R, value.byteValue(), 0};
		   break;
	   case OID_BLACK_G:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_G, value.byteValue(), 0};
		   break;
	   case OID_BLACK_B:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_B, value.byteValue(), 0};
		   break;
	   case OID_KNEE_R:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_R, value.byteValue(), 0};
		   break;
	   case OID_KNEE_G:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_G, value.byteValue(), 0};
		   break;
	   case OID_KNEE_B:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_B, value.byteValue(), 0};
		   break;
	   case OID_SLOPE_R:
		   sendBytes = new byte[] {cmdType, BYTE_SLOPE_R, value.byteValue(), 0};
		   break;
	   case OID_SLOPE_G:
		   sendBytes = new byte[] {cmdType, BYTE_SLOPE_G, value.byteValue(), 0};
		   break;
	   case OID_SLOPE_B:
		   sendBytes = new byte[] {cmdType, BYTE_SLOPE_B, value.byteValue(), 0};
		   break;
	   case OID_WHITE_CLIP:
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_CLIP, value.byteValue(), 0};
		   break;
	   case OID_GAMMA_TABLE:
		   // 3.0 .. 8.0 mapped onto 0 .. 10 steps of 16
		   int zeroToTen = (int)((value.floatValue() - 3.0) / 5.0 * 10.0);
		   // Step 5 becomes 5 * 16 - 128 = -48, sent as 0xD0. Step 0 (3.0) is sent as 0x80 and
		   // step 10 (8.0) as 0x20. The receiver reverses this with (raw + 128) / 16.
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_TABLE, (byte)(zeroToTen * 16 - 128), 0};
		   break;
	   case OID_GAMMA_TOTAL:
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_TOTAL, value.byteValue(), 0};
		   break;
	   case OID_KNEE_TOTAL:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_TOTAL, value.byteValue(), 0};
		   break;
	   case OID_SLOPE_TOTAL:
		   sendBytes = new byte[] {cmdType, BYTE_SLOPE_TOTAL, value.byteValue(), 0};
		   break;
	   case OID_MASTER_BLACK:
		   sendBytes = new byte[] {cmdType, BYTE_MASTER_BLACK, value.byteValue(), 0};
		   break;
	   case OID_DETAIL_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_LEVEL, value.byteValue(), 0};
		   break;
	   case OID_BLACK_STRETCH:
		   // Stretch levels 0 to 31 are spread over the signed byte in steps of 8: 0 sends -128
		   // (0x80), 16 sends 0 and 31 sends 120. A level of 32 would wrap to the same byte as 0.
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_STRETCH, (byte)(value.byteValue() * 8 - 128), 0};
		   break;
	   case OID_IRIS_CONTROL:
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_CONTROL, value.byteValue(), 0};
		   break;
	   case OID_ALC_TRIM:
		   sendBytes = new byte[] {cmdType, BYTE_ALC_TRIM, value.byteValue(), 0};
		   break;
	   case OID_IRIS_SPEED: 
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_SPEED, value.byteValue(), 0};
		   break;
	   case OID_IRIS_CLOSE_LIMIT:
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_CLOSE_LIMIT, value.byteValue(), 0};
		   break;
	   case OID_IRIS_OPEN_LIMIT:
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_OPEN_LIMIT, value.byteValue(), 0};
		   break;
	   case OID_MASKING_HUE_R:
		   // Masking, linear-matrix, chroma-saturation and skin-mask values are sent doubled and
		   // halved again on receipt, so -64 to 63 survive the round trip. For example, 10 is sent
		   // as 20, and the receiver's /= 2 turns 20 back into 10.
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_R, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_G:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_G, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_B:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_B, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_Y:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_Y, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_C:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_C, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_M:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_M, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_R:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_R, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_G:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_G, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_B:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_B, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_Y:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_Y, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_C:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_C, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_M:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_M, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_RG:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_RG, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_GB:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_GB, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_BR:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_BR, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_GR:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_GR, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_BG:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_BG, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_LINEAR_RB:
		   sendBytes = new byte[] {cmdType, BYTE_LINEAR_RB, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_CHROMA_SAT_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_CHROMA_SAT_LEVEL, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_DETAIL_LEVEL_DEP:
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_LEVEL_DEP, value.byteValue(), 0};
		   break;
	   case OID_DETAIL_FREQ:
		   // Frequency steps 13 to 20 map to bytes 32 apart, starting at -128. Step 13 gives 128,
		   // cast to -128 (0x80); 17 gives 256, cast to 0; 20 gives 352, cast to 96. The receiver
		   // computes (raw + 128) / 32 + 13.
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_FREQ, (byte)(128 + (value.byteValue() - 13) * 32), 0};
		   break;
	   case OID_CH1_SKIN_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_CH1_SKIN_LEVEL, value.byteValue(), 0};
		   break;
	   case OID_CH1_SKIN_PHASE:
		   sendBytes = new byte[] {cmdType, BYTE_CH1_SKIN_PHASE, value.byteValue(), 0};
		   break;
	   case OID_CH1_SKIN_WIDTH:
		   sendBytes = new byte[] {cmdType, BYTE_CH1_SKIN_WIDTH, value.byteValue(), 0};
		   break;
	   case OID_KNEE_WHITE:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_WHITE, value.byteValue(), 0};
		   break;
	   case OID_KNEE_BLACK:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_BLACK, value.byteValue(), 0};
		   break;
	   case OID_HIGH_CHROMA_R:
		   sendBytes = new byte[] {cmdType, BYTE_HIGH_CHROMA_R, value.byteValue(), 0};
		   break;
	   case OID_HIGH_CHROMA_G:
		   sendBytes = new byte[] {cmdType, BYTE_HIGH_CHROMA_G, value.byteValue(), 0};
		   break;
	   case OID_HIGH_CHROMA_B:
		   sendBytes = new byte[] {cmdType, BYTE_HIGH_CHROMA_B, value.byteValue(), 0};
		   break;
	   case OID_SKIN_MASK_SAT:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_MASK_SAT, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_SKIN_MASK_HUE:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_MASK_HUE, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_CH2_SKIN_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_CH2_SKIN_LEVEL, value.byteValue(), 0};
		   break;
	   case OID_CH2_SKIN_PHASE:
		   sendBytes = new byte[] {cmdType, BYTE_CH2_SKIN_PHASE, value.byteValue(), 0};
		   break;
	   case OID_CH2_SKIN_WIDTH:
		   sendBytes = new byte[] {cmdType, BYTE_CH2_SKIN_WIDTH, value.byteValue(), 0};
		   break;
	   case OID_GAIN_H:
		   sendBytes = new byte[] {cmdType, BYTE_GAIN_H, value.byteValue(), 0};
		   break;
	   case OID_GAIN_V:
		   sendBytes = new byte[] {cmdType, BYTE_GAIN_V, value.byteValue(), 0};
		   break;
	   case OID_CRISP_H:
		   sendBytes = new byte[] {cmdType, BYTE_CRISP_H, value.byteValue(), 0};
		   break;
	   case OID_CRISP_V:
		   sendBytes = new byte[] {cmdType, BYTE_CRISP_V, value.byteValue(), 0};
		   break;
	   case OID_SKIN_THRESHOLD:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_THRESHOLD, value.byteValue(), 0};
		   break;
	   case OID_KNEE_DETAIL:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_DETAIL, value.byteValue(), 0};
		   break;
	   case OID_KNEE_SAT_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_SAT_LEVEL, value.byteValue(), 0};
		   break;
	   case OID_SAW_RH:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_RH, value.byteValue(), 0};
		   break;
	   case OID_SAW_GH:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_GH, value.byteValue(), 0};
		   break;
	   case OID_SAW_BH:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_BH, value.byteValue(), 0};
		   break;
	   case OID_SAW_RV:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_RV, value.byteValue(), 0};
		   break;
	   case OID_SAW_GV:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_GV, value.byteValue(), 0};
		   break;
	   case OID_SAW_BV:
		   sendBytes = new byte[] {cmdType, BYTE_SAW_BV, value.byteValue(), 0};
		   break;
	   case OID_PARA_RH:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_RH, value.byteValue(), 0};
		   break;
	   case OID_PARA_GH:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_GH, value.byteValue(), 0};
		   break;
	   case OID_PARA_BH:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_BH, value.byteValue(), 0};
		   break;
	   case OID_PARA_RV:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_RV, value.byteValue(), 0};
		   break;
	   case OID_PARA_GV:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_GV, value.byteValue(), 0};
		   break;
	   case OID_PARA_BV:
		   sendBytes = new byte[] {cmdType, BYTE_PARA_BV, value.byteValue(), 0};
		   break;
	   case OID_SKIN_SENS:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_SENS, value.byteValue(), 0};
		   break;
	   case OID_SKIN_RANGE:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_RANGE, value.byteValue(), 0};
		   break;
	   case OID_GL_PHASE:
		   // special case for 16bit value
		   short adjusted = (short)(value.shortValue() * 64);
		   // The phase is scaled by 64 into a big-endian 16-bit pair. A phase of 3 becomes 192
		   // (0x00C0), sent as 0x00 then 0xC0; -1 becomes -64 (0xFFC0), sent as 0xFF then 0xC0.
		   // Phases from -512 to 511 fit the short without wrapping.
		   byte phaseHigh = (byte)(0xff & (adjusted >> 8));
		   byte phaseLow = (byte)(0xff & adjusted);
		   sendBytes = new byte[] { 
				   cmdType, 
				   BYTE_GL_PHASE,
                   phaseHigh,
                   phaseLow
         };
		   break;
	   case OID_SHUTTER_VAR:
		   // special case for 16bit value
		   byte shutterHigh = (byte)(0xff & (value.shortValue() >> 8));
		   byte shutterLow = (byte)(0xff & value.shortValue());
		   // Unlike GL phase, the shutter value is sent unscaled, high byte first. For example,
		   // 1000 (0x03E8) goes out as 0x03 then 0xE8. The low byte fills the fourth position,
		   // which other 0x30 frames leave zero.
		   sendBytes = new byte[] { 
				   cmdType, 
				   BYTE_SHUTTER_VAR,
                   shutterHigh,
                   shutterLow
         };
		   break;
	   case OID_DETAIL_PN_BALANCE:
		   // Balance settings 0 to 6 map to (setting - 3) * 32 as a signed byte: 0 gives -96
		   // (0xa0), 3 gives 0 and 6 gives 96 (0x60). Any other number leaves valAdjust at 0, so
		   // it is sent as the same byte as setting 3.
		   byte valAdjust = 0;
		   switch (value.intValue()) {
			case 0:
				valAdjust = (byte)0xa0;
				break;
			case 1:
				valAdjust = (byte)0xc0;
				break;
			case 2:
				valAdjust = (byte)0xe0;
				break;
			case 3:
				valAdjust = 0;
				break;
			case 4:
				valAdjust = (byte)0x20;
				break;
			case 5:
				valAdjust = (byte)0x40;
				break;
			case 6:
				valAdjust = (byte)0x60;
				break;
			default:
				break;
		   }
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_PN_BALANCE, valAdjust, 0};
	   break;
	   default:
		   break;
	   }
	   
	   // Returns both the 0x30 group and the control-enable frames built by the first switch. If
	   // sendBytes is still null, the next group is tried.
	   if (sendBytes != null) {
		   return new CameraParamChangeRequest[] {
					new CameraParamChangeRequest(oid, 0, sendBytes, ack, true, reject)
				};
	   }
	   
	   // 0x54 frames use the same four-byte layout as the 0x30 group, with their own parameter
	   // codes.
	   cmdType = 0x54;
	   switch (oid.toString()) {
	   case OID_MASKING_HUE_RM:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_RM, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_MB:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_MB, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_BC:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_BC, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_CG:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_CG, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_GY:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_GY, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_HUE_YR:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_HUE_YR, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_RM:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_RM, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_MB:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_MB, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_BC:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_BC, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_CG:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_CG, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_GY:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_GY, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_MASKING_SAT_YR:
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_SAT_YR, (byte)(value.byteValue() * 2), 0};
		   break;
	   case OID_BLACK_GAMMA_R:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_GAMMA_R, value.byteValue(), 0};
		   break;
	   case OID_BLACK_GAMMA_G:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_GAMMA_G, value.byteValue(), 0};
		   break;
	   case OID_BLACK_GAMMA_B:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_GAMMA_B, value.byteValue(), 0};
		   break;
	   case OID_AUTO_CHROMA_LEVEL:
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_CHROMA_LEVEL, value.byteValue(), 0};
		   break;
	   case OID_BLACK_M:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_M, value.byteValue(), 0};
		   break;
	   case OID_GAMMA_RANGE:
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_RANGE, value.byteValue(), 0};
		   break;
	   case OID_U_GAMMA_TABLE:
		   byte tableByte;
		   // Only the seven listed table values have a byte. Going from 50 through 90, the byte
		   // starts at 0x40 and falls by 0x20 per entry: 0x20 for 65, 0 for 70, then wraps to 0xe0
		   // for 75, down to 0x80 for 90.
		   switch (value.intValue()) {
		   case 50:
			   tableByte = (byte)0x40;
			   break;
		   case 65:
			   tableByte = (byte)0x20;
			   break;
		   case 70:
			   tableByte = 0;
			   break;
		   case 75:
			   tableByte = (byte)0xe0;
			   break;
		   case 80:
			   tableByte = (byte)0xc0;
			   break;
		   case 85:
			   tableByte = (byte)0xa0;
			   break;
		   case 90:
			   tableByte = (byte)0x80;
			   break;
		   default:
			   // An unlisted table value makes the whole method return null at once, without
			   // trying the remaining groups.
			   return null;
		   }
		   sendBytes = new byte[] {cmdType, BYTE_U_GAMMA_TABLE, tableByte, 0};
		   break;
	   default:
		   break;
	   }
	   
	   
	   // Returns for the 0x54 group; if nothing was built, the 0x20 group is tried next.
	   if (sendBytes != null) {
		   return new CameraParamChangeRequest[] {
					new CameraParamChangeRequest(oid, 0, sendBytes, ack, true, reject)
				};
	   }
	   
	   // 0x20 frames carry the new bits in the third byte and, in the fourth, the complement of
	   // the bits being written, for example 0xFD for bit 0x02. processIncomingMessage reads the
	   // same fourth byte to decide which fields of a shared code an incoming frame updates.
	   cmdType = 0x20;
	   switch (oid.toString()) {
	   case OID_WHITE_GAIN_MODE:
		   // White balance mode occupies bits 2 and 3. For example, mode 2 is sent as 0x08 with
		   // 0xF3, the complement of 0x0C.
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_GAIN_MODE, (byte)(value.byteValue() << 2), (byte)0xF3 };
		   break;
	   case OID_MASTER_GAIN_MODE:
		   // Only 1 sets bit 0x20, and the complement byte 0xCF covers both bit 0x10 and bit 0x20.
		   sendBytes = new byte[] {cmdType, BYTE_MASTER_GAIN_MODE, (byte)(value.intValue() == 1 ? 32 : 0), (byte)0xCF };
		   break;
	   case OID_MASTERGAIN_PRESET:
		   // Preset gain in dB: -3 and -6 have dedicated bytes, 64 and 0x80. Every other value is
		   // divided by 3, so 9 becomes 3 and 18 becomes 6; integer division also turns 10 into 3.
		   // pVal is declared in this case but stays in scope for the later cases, each of which
		   // assigns it before use.
		   byte pVal = 0;
		   switch (value.intValue()) {
		   case -3:
			   pVal = 64;
			   break;
		   case -6:
			   pVal = (byte)-128;
			   break;
		   default:
			   pVal = (byte)(value.intValue() / 3);
		   }
		   sendBytes = new byte[] {cmdType, BYTE_MASTERGAIN_PRESET, pVal, 

				   (byte)0x30 };
		   break;
	   case OID_AGC_LIMIT:
		   // A limit outside 1 to 36 leaves sendBytes null. The call then passes through the 0x40
		   // and 0x44 groups without a match and returns null, so a non-null result means the
		   // value was accepted.
		   pVal = value.byteValue();
		   if (pVal > 0 && pVal <= 36) {
			   sendBytes = new byte[] {cmdType, BYTE_AGC_LIMIT, pVal, 0 };
		   }
		   break;
	   case OID_ALC_LOW:
		   pVal = value.byteValue();
		   // The low ALC point accepts only 0 and -3. Any other value returns null, as with
		   // AGC_LIMIT.
		   if (pVal == 0 || pVal == -3) {
			   sendBytes = new byte[] {cmdType, BYTE_ALC_LOW, pVal, 0 };
		   }
		   break;
	   case OID_ALC_MID:
		   pVal = value.byteValue();
		   // The mid point accepts 0 to 21 inclusive, and the high point below accepts 3 to 36
		   // inclusive. Values outside these ranges return null in the same way.
		   if (pVal >= 0 && pVal <= 21) {
			   sendBytes = new byte[] {cmdType, BYTE_ALC_MID, pVal, 0 };
		   }
		   break;
	   case OID_ALC_HIGH:
		   pVal = value.byteValue();
		   if (pVal >= 3 && pVal <= 36) {
			   sendBytes = new byte[] {cmdType, BYTE_ALC_HIGH, pVal, 0 };
		   }
		   break;
	   case OID_ALC_GATE:
		   // Gate settings start at 1 for the caller and at 0 on the wire, shifted into bits 4 to
		   // 6. For example, setting 3 is sent as 0x20 with complement 0x8F, and the receiver adds
		   // the 1 back.
		   sendBytes = new byte[] {cmdType, BYTE_ALC_GATE, (byte)((value.byteValue() - 1) << 4), 
				   (byte)0x8F };
		   break;
	   case OID_MENU_UP: // up
		   // Each direction is sent as a pair of requests with the same code: first the direction
		   // bit, then a zero value. The caller's value is ignored, and these requests pass fixed
		   // flags instead of ack and reject.
		   return new CameraParamChangeRequest[] {
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_UP, 0x10, 0x0d}, 
						false, false, true),
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_UP, 0, 0x0d}, 
						false, false, true)
				
			};
	   case OID_MENU_DOWN: // down
		   return new CameraParamChangeRequest[] {
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_DOWN, 0x20, 0x0d}, 
						false, false, true),
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_DOWN, 0, 0x0d}, 
						false, false, true)
				
			};
	   case OID_MENU_RIGHT: // right
		   return new CameraParamChangeRequest[] {
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_RIGHT, 0x40, 0x0d}, 
						false, false, true),
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_RIGHT, 0, 0x0d}, 
						false, false, true)
				
			};
	   case OID_MENU_LEFT: // left
		   return new CameraParamChangeRequest[] {
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_LEFT, (byte)0x80, 0x0d}, 
						false, false, true),
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_LEFT, 0, 0x0d}, 
						false, false, true)
				
			};
	   case OID_MENU_ON: // on
		   // The on action follows the same pair pattern, using bit 0x02 and 0xFd, with all three
		   // trailing flags false.
		   return new CameraParamChangeRequest[] {
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_ON, 0x2, (byte)0xFd}, 
						false, false, false),
				new CameraParamChangeRequest(oid, 0, new byte[] {cmdType, BYTE_MENU_ON, 0, (byte)0xFd}, 
						false, false, false)
				
			};
	   case OID_GAMMA_ON:
		   // Gamma on/off is inverted on the wire: 1 clears bit 0x02 and any other value sets it.
		   // KNEE_ON, WHITE_CLIP_ON and DETAIL_ON below use the same inverted pattern with bits
		   // 0x04, 0x08 and 0x10, and the receiver reports a clear bit as 1.
		   sendBytes = new byte[] {cmdType, BYTE_GAMMA_ON, (byte)(value.intValue() == 1 ? 0 : 2), 

				   (byte)0xFD 
				  };
		   break;
	   case OID_KNEE_ON:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_ON, (byte)(value.intValue() == 1 ? 0 : 4), 

				   (byte)0xFB 
				  };
		   break;
	   case OID_WHITE_CLIP_ON:
		   sendBytes = new byte[] {cmdType, BYTE_WHITE_CLIP_ON, (byte)(value.intValue() == 1 ? 0 : 8), 

				   (byte)0xF7 
				  };
		   break;
	   case OID_AUTO_KNEE_ON:
		   // Auto knee goes into the top bit: 1 becomes 0x80, 0 stays 0, and the complement is
		   // 0x7F.
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_KNEE_ON, (byte)(value.byteValue() << 7), 

				   (byte)0x7F 
				  };
		   break;
	   case OID_SHUTTER_MODE:
		   // The four shutter modes map to low-bit patterns 0, 1, 3 and 5. Mode 0 sends 0xFE,
		   // which names bit 0 only; the other modes send 0xF8, naming all three low bits. A mode
		   // outside 0 to 3 is sent unchanged with 0xF8.
		   byte mode = value.byteValue();
		   byte mask = (byte)0xF8;
		   switch (mode) {
		   case 0:
			   mode = 0;
			   mask = (byte)0xFE;
			   break;
		   case 1:
			   mode = 1;
			   break;
		   case 2:
			   mode = 3;
			   break;
		   case 3:
			   mode = 5;
			   break;
		   }
		   sendBytes = new byte[] {cmdType, BYTE_SHUTTER_MODE, mode, mask };
		   break;
	   case OID_SHUTTER_PRE:
		   // The preset index is shifted into bits 3 to 5, so preset 2 becomes 0x10. It shares
		   // code 0x05 with the shutter mode's low bits.
		   sendBytes = new byte[] {cmdType, BYTE_SHUTTER_PRE, (byte)(value.byteValue() << 3), 

				   (byte)0xC7
				  };
		   break;
	   case OID_IRIS_AUTO:
		   // Iris auto is bit 0x02: 1 sends 2 and anything else sends 0, with fourth byte 0xFC.
		   // The receiver guards this field on bit 0x02.
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_AUTO, (byte)(value.intValue() == 1 ? 2 : 0), 

				   (byte)0xFC 
				  };
		   break;
	   case OID_RED_TALLY_ON:
		   // Red tally sends the caller's value unchanged in bit 0. Green tally below uses bit
		   // 0x02 of the same code 0x03, and each fourth byte names only its own lamp's bit.
		   sendBytes = new byte[] {cmdType, BYTE_RED_TALLY_ON, value.byteValue(), 

				   (byte)0xFE
				  };
		   break;
	   case OID_TEST_ON:
		   sendBytes = new byte[] {cmdType, BYTE_TEST_ON, (byte)(value.byteValue() == 0 ? 0 : 8), 

				   (byte)0xF7
				  };
		   break;
	   case OID_CHROMA_SAT_ON:
		   sendBytes = new byte[] {cmdType, BYTE_CHROMA_SAT_ON, (byte)(value.byteValue() == 0 ? 0 : 16), 

				   (byte)0xEF
				  };
		   break;
	   case OID_CHAR_DISP_ON:
		   // Character display is inverted: 0 sets bit 0x01 and any other value clears it. The
		   // receiver reports a clear bit as 1.
		   sendBytes = new byte[] {cmdType, BYTE_CHAR_DISP_ON, (byte)(value.byteValue() == 0 ? 1 : 0), 

				   (byte)0xFE
				  };
		   break;
	   case OID_GREEN_TALLY_ON:
		   sendBytes = new byte[] {cmdType, BYTE_GREEN_TALLY_ON, (byte)(value.intValue() == 1 ? 2 : 0), 

				   (byte)0xFD
				  };
		   break;
	   case OID_FLARE_ON:
		   // Flare is inverted in the top bit: 0 sends 0x80 and any other value sends 0. This
		   // matches the receiver, which reports a clear bit 0x80 as on.
		   sendBytes = new byte[] {cmdType, BYTE_FLARE_ON, (byte)(value.byteValue() == 0 ? (byte)0x80: 0), 

				   (byte)0x7F
				  };
		   break;
	   case OID_BLACK_STRETCH_ON:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_STRETCH_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 2), 

				   (byte)0xFD
				  };
		   break;
	   case OID_HDR_ON:
		   // HDR_ON is the only 0x20 case that sets ack. Because ack is a local and this call
		   // returns a single request, the flag does not carry over to other params.
		   ack = true;
		   sendBytes = new byte[] {cmdType, BYTE_HDR_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 64), 

				   (byte)0xBF
				  };
		   break;
	   case OID_KNEE_SAT_ON:
		   sendBytes = new byte[] {cmdType, BYTE_KNEE_SAT_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 1), 

				   (byte)0xFE
				  };
		   break;
	   case OID_U_GAMMA_ON:
		   sendBytes = new byte[] {cmdType, BYTE_U_GAMMA_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 16), 

				   (byte)0xEF
				  };
		   break;
	   case OID_BLACK_GAMMA_ON:
		   sendBytes = new byte[] {cmdType, BYTE_BLACK_GAMMA_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 32), 

				   (byte)0xDF
				  };
		   break;
	   case OID_SKIN_MASK_ON:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_MASK_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 32), 

				   (byte)0xDF
				  };
		   break;
	   case OID_DETAIL_KNEE_ON:
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_KNEE_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 2), 

				   (byte)0xFD
				  };
		   break;
	   case OID_SKIN_GATE_ON:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_GATE_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 64), 

				   (byte)0xBF
				  };
		   break;
	   case OID_SKIN_DETAIL_ON:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_DETAIL_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 1), 

				   (byte)0xFE
				  };
		   break;
	   case OID_HIGH_CHROMA_ON:
		   sendBytes = new byte[] {cmdType, BYTE_HIGH_CHROMA_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 4), 

				   (byte)0xFB
				  };
		   break;
	   case OID_DETECT_GATE:
		   // Detect gate keeps only the low two bits of the value, so 5 is sent as 1. It shares
		   // code 0x19 with IRIS_GATE, which uses bit 0x10.
		   sendBytes = new byte[] {cmdType, BYTE_DETECT_GATE, (byte)(value.byteValue() & 3), 

				   (byte)0xFC
				  };
		   break;
	   case OID_BARS_ON:
		   sendBytes = new byte[] {cmdType, BYTE_BARS_ON, (byte)(value.byteValue() == 0 ? (byte)0 : 1), 

				   (byte)0xFE
				  };
		   break;
	   case OID_IRIS_GATE:
		   sendBytes = new byte[] {cmdType, BYTE_IRIS_GATE, (byte)(value.byteValue() == 0 ? (byte)0 : 16), 

				   (byte)0xEF
				  };
		   break;
	   case OID_SCAN_RATE:
		   // Scan rate packs three states into bits 0x01 and 0x10. Values 0 and 1 are sent as
		   // themselves and 2 as 16, with 0xEE covering both bits. The receiver maps 0x00, 0x01
		   // and 0x10 back to 0, 1 and 2.
		   if (value.byteValue() == 2) {
			   sendBytes = new byte[] {cmdType, BYTE_SCAN_RATE, 16, 
					   (byte)0xEE
			  };
		   } else {
			   sendBytes = new byte[] {cmdType, BYTE_SCAN_RATE, value.byteValue(), 

				   (byte)0xEE
				  };
		   }
		   break;
	   case OID_CH1_SKIN_PHASE_TYPE:
	       sendBytes = new byte[] {cmdType, BYTE_CH1_SKIN_PHASE_TYPE, value.byteValue(), 

			   (byte)0xf8
			  };
	       break;
	   case OID_CH2_SKIN_PHASE_TYPE:
	       sendBytes = new byte[] {cmdType, BYTE_CH2_SKIN_PHASE_TYPE, value.byteValue(), 

			   (byte)0xf8
			  };
	       break;
	   case OID_MASKING_ON:
		   // Masking on sets bit 0x80 with complement 0x3F, which also covers bit 0x40. The
		   // receiver reports only bit 0x80.
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_ON, (byte)(value.intValue() == 1 ? (byte)(0x80) : 0), 

				   (byte)0x3F
				  };
		   break;
	   case OID_DETAIL_ON:
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_ON, (byte)(value.intValue() == 1 ? (byte)(0) : 16), 

				   (byte)0xEF
				  };
		   break;
	   case OID_AUTO_CHROMA:
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_CHROMA, (byte)(value.byteValue() == 0 ? (byte)(0) : 32), 

				   (byte)0xDF
				  };
		   break;
	   case OID_LENS_FILE:
		   // Lens files are numbered from 1 by the caller and from 0 on the wire. File 1 is sent
		   // as 0 in the low three bits, and the receiver adds 1 back.
		   sendBytes = new byte[] {cmdType, BYTE_LENS_FILE, (byte)((value.byteValue() - 1)), 

				   (byte)0xf8
				  };
		   break;
	   case OID_ALC_PEAK_AVE:
		   sendBytes = new byte[] {cmdType, BYTE_ALC_PEAK_AVE, value.byteValue(), 

				   (byte)0xf8
				  };
		   break;
	   case OID_DETAIL_SOURCE:
		   sendBytes = new byte[] {cmdType, BYTE_DETAIL_SOURCE, value.byteValue(), 

				   (byte)0xfc
				  };
		   break;
	   case OID_SKIN_GATE_IND:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_GATE_IND, (byte)(value.byteValue() == 0 ? (byte)(0) : 64), 

				   (byte)0xBF
				  };
		   break;
	   case OID_MON_OUT:
		   // 261 is the product name param
		   String productName = device.getParamValue(OIDUtils.getFrom(261), null);
	    	// For the two product names tested here, the output value 0 to 2 is split over two
	    	// codes. Bit 0x40 of code 0x07 is set only for 2, and bit 0x10 of code 0x25 for any
	    	// nonzero value, so 2 sends both bits and 1 sends only the output bit. The aspect
	    	// request is keyed to OID_MON_ASPECT, and the receiver rebuilds the value 2 from that
	    	// aspect param.
	    	if ("AC-Z50-UCHR".equals(productName) || "DK-Z50".equals(productName)) {
	    		return new CameraParamChangeRequest[] {
		    		new CameraParamChangeRequest(OIDUtils.getFrom(OID_MON_ASPECT), 0,
		    		        new byte[] {cmdType, BYTE_MON_ASPECT_Z50, (byte)(value.byteValue() == 2 ? (byte)(0x40) : 0), 
							   (byte)0xbf
						  }, ack, true, reject),
		    		new CameraParamChangeRequest(oid, 0,
	                        new byte[] {cmdType, BYTE_MON_OUT_Z50, (byte)(value.byteValue() == 0 ? (byte)(0) : 0x10), 
		    						   (byte)0xef
		    					  }, ack, true, reject)
		    	};
	    	} else {
		    	   // Other products take the value directly in the low nibble of code 0x61, with
		    	   // 0xF0. SDI_OUT uses the high nibble of the same code.
		    	   sendBytes = new byte[] {cmdType, BYTE_MON_OUT, value.byteValue(), 

					   (byte)0xF0
					  };
	    	}
		   break;

	   case OID_SDI_OUT:
		   
		   // Uses the same split as MON_OUT, on the SDI side. Bit 0x80 of code 0x25 marks value 2
		   // and bit 0x40 marks any nonzero output; the aspect request is sent first.
		   productName = device.getParamValue(OIDUtils.getFrom(261), null);
    	if ("AC-Z50-UCHR".equals(productName) || "DK-Z50".equals(productName)) {
    		return new CameraParamChangeRequest[] {
	    		new CameraParamChangeRequest(OIDUtils.getFrom(OID_SDI_ASPECT), 0,
	    		        new byte[] {cmdType, BYTE_SDI_ASPECT_Z50, (byte)(value.byteValue() == 2 ? (byte)(0x80) : 0), 
						   (byte)0x7f
					  }, ack, true, reject),
	    		new CameraParamChangeRequest(oid, 0,
                        new byte[] {cmdType, BYTE_SDI_OUT_Z50, (byte)(value.byteValue() == 0 ? (byte)(0) : 0x40), 
	    						   (byte)0xbf
	    					  }, ack, true, reject)
	    	};
    	} else {
	   		   // Other products shift the value into the high nibble of code 0x61, so 3 is sent as
	   		   // 0x30 with 0x0f.
	   		   sendBytes = new byte[] {cmdType, BYTE_SDI_OUT, (byte)(value.byteValue() << 4), 

				   (byte)0x0f
				  };
    	}
	   		break;
	   case OID_FILTER_MODE:
		   
		   // Filter mode is bit 6 of code 0x00. Only 0 and 1 stay inside that bit, because 0xbf
		   // names bit 6 alone.
		   sendBytes = new byte[] {cmdType, BYTE_FILTER_MODE, (byte)(value.byteValue() << 6), 

				   (byte)0xbf
				  };
		   break;

	   case OID_MASKING_PRESET_TYPE:
		   // The preset type goes into bits 4 to 6, with 0x8f, so type 3 is sent as 0x30. The
		   // receiver reads it back as (raw >> 4) & 0x07.
		   sendBytes = new byte[] {cmdType, BYTE_MASKING_PRESET_TYPE, (byte)(value.byteValue() << 4), 

				   (byte)0x8f
				  };
		   break;
	   case OID_HDR_SELECT:
		   sendBytes = new byte[] {cmdType, BYTE_HDR_SELECT, value.byteValue(), 

				   (byte)0xfc
				  };
		   break;
	   case OID_SKIN_ZOOM_DEPEND:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_ZOOM_DEPEND, value.byteValue(), 

				   (byte)0xfe
				  };
		   break;
	   case OID_SDI_MODE:
		   sendBytes = new byte[] {cmdType, BYTE_SDI_MODE, (byte)(value.byteValue() == 0 ? (byte)(0) : 16), 

				   (byte)0xEF
				  };
		   break;
	   case OID_CAP_ON:
		   sendBytes = new byte[] {cmdType, BYTE_CAP_ON, (byte)(value.byteValue() << 7), 

				   (byte)0x7f
				  };
		   break;
	   case OID_FAN_MODE:
		   sendBytes = new byte[] {cmdType, BYTE_FAN_MODE, value.byteValue(), 

				   (byte)0xfc
				  };
		   break;
	   case OID_ND_FILTER:
		   sendBytes = new byte[] {cmdType, BYTE_ND_FILTER, value.byteValue(), 

				   (byte)0xf8
				  };
		   break;
	   case OID_ECC_FILTER:
		   sendBytes = new byte[] {cmdType, BYTE_ECC_FILTER, (byte)(value.byteValue() << 3), 

				   (byte)0xC7
				  };
		   break;
	   case OID_SKIN_CH_SELECT:
		   sendBytes = new byte[] {cmdType, BYTE_SKIN_CH_SELECT, value.byteValue(), 

				   (byte)0xfc
				  };
		   break;
	   case OID_PARALLEL_CONTROL_ENABLED:
		   // The parallel-control frame has three bytes and no complement byte, and carries the
		   // value unshifted.
		   sendBytes = new byte[] {cmdType, BYTE_PARALLEL_CONTROL_ENABLED, value.byteValue()  };
		   break;
	   default:
		   break;
	   }
	   
	   // Returns for the 0x20 group; anything not handled yet goes on to the 0x40 auto-set
	   // commands.
	   if (sendBytes != null) {
		   return new CameraParamChangeRequest[] {
					new CameraParamChangeRequest(oid, 0, sendBytes, ack, true, reject)
				};
	   }
	   
	   
	   // The 0x40 commands have two bytes, command and code, and every case sets both ack and
	   // reject. The caller's value is not sent.
	   cmdType = 0x40; //64
	   switch (oid.toString()) {
	   case OID_AUTO_WHITE_SET:
		   ack = true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_WHITE_SET };
		   break;
	   case OID_AUTO_BLACK_SET:
		   ack = true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_BLACK_SET };
		   break;
	   case OID_AUTO_WHITE_SHADE_SET:
		   ack =  true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_WHITE_SHADE_SET };
		   break;
	   case OID_AUTO_CH1_PHASE_SET:
		   ack =  true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_CH1_PHASE_SET };
		   break;
	   case OID_AUTO_CH2_PHASE_SET:
		   ack =  true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_CH2_PHASE_SET };
		   break;
	   case OID_AUTO_GRAY_SCALE_SET:
		   ack = true;
		   reject = true;
		   sendBytes = new byte[] {cmdType, BYTE_AUTO_GRAY_SCALE_SET };
		   break;
	   default:
		   break;
	   }
	 
	   
	   if (sendBytes != null) {
		   return new CameraParamChangeRequest[] {
					new CameraParamChangeRequest(oid, 0, sendBytes, ack, true, reject)
				};
	   }

	   // 0x44 frames have three bytes: command, code, and a signed offset byte derived from the
	   // level.
	   cmdType = 0x44; //68
	   switch (oid.toString()) {
	   case OID_AUTO_BLACK_LEVEL:
		   // Black level 0 to 12 maps to 0 to 240, offset by -120. A level of 6 gives round(120) -
		   // 120 = 0, 0 gives -120 and 12 gives 120. The receiver computes (raw + 120) / 240 * 12.
		   int input = (int) Math.round(value.floatValue() / 12.0 * 240.0);
		   sendBytes = new byte[] { cmdType,
				   BYTE_AUTO_BLACK_LEVEL,
				   (byte)(input - 120)};
		   break;
	   case OID_AUTO_FLARE_LEVEL:
		   // Flare level is scaled by ten (x / 24.7 * 247) and offset by -120. A level of 12 gives
		   // 0, 0 gives -120 and 24.7 gives 127.
		   input = (int) Math.round(value.floatValue() / 24.7 * 247.0);
		   sendBytes = new byte[] { cmdType,
				   BYTE_AUTO_FLARE_LEVEL,
				   (byte)(input - 120)};
		   break;
	   case OID_AUTO_GAMMA_LEVEL:
		   // Gamma level is measured from 42.2 in tenths and offset by -128. A level of 55.0 gives
		   // round(128) - 128 = 0, 42.2 gives -128 and 67.7 gives 127.
		   input = (int) Math.round((value.floatValue() - 42.2) / 25.5 * 255.0);
		   sendBytes = new byte[] { cmdType,
				   BYTE_AUTO_GAMMA_LEVEL,
				   (byte)(input - 128)};
		   break;
	   default:
		   break;
	   }
	   
	   if (sendBytes != null) {
		   return new CameraParamChangeRequest[] {
					new CameraParamChangeRequest(oid, 0, sendBytes, ack, true, reject)
				};
	   }
       // Reached when no group handled the OID, or when a range check in the 0x20 group rejected
       // the value.
       return null;
   }
   
   
   /**
    * Applies a message received from the camera to the device params.
    */
   public void processIncomingMessage(Device device, byte[] inBytes) throws IOException 
   {
	   // Frames pass through several independent length checks rather than one dispatch, so one
	   // frame can be decoded by more than one block. A 4-byte frame starting 0x12, for example,
	   // reaches the menu check below and again the information block at the end. Several branches
	   // also rewrite inBytes[2] in place before storing it, so once this returns the caller's
	   // array no longer holds the raw value; callers that forward the frame pass a copy.
	   try {
	    // Address frames need at least six bytes: byte 1 selects the param and bytes 2 to 5 hold
	    // the value. A frame with any other byte 1 is ignored by this block.
	    if (inBytes.length >= 6 && (inBytes[0] == (byte)0xEA || inBytes[0] == (byte)0xE8)) {
 				// The four bytes form a big-endian int, so 0x0A 0x00 0x00 0x01 gives 0x0A000001 =
 				// 167772161. A first byte of 0x80 or more makes the int negative.
 				int value = ((inBytes[2] & 0xff) << 24) + ((inBytes[3] & 0xff) << 16)
						+ ((inBytes[4] & 0xff) << 8) + (inBytes[5] & 0xff);
	 
				if (inBytes[1] == BYTE_ETHERNET_IP) { // IP
					Param<?> p = device.getParam(OIDUtils.getFrom(OID_ETHERNET_IP));
					if (p != null) {
						p.setValue(device, value, 0, UpdateType.Report);
					}			 			
				} else if (inBytes[1] == BYTE_ETHERNET_SUBNET) { // subnet
					Param<?> p = device.getParam(OIDUtils.getFrom(OID_ETHERNET_SUBNET));
					if (p != null) {
						p.setValue(device, value, 0, UpdateType.Report);
					}			
				} else if (inBytes[1] == BYTE_ETHERNET_GATEWAY) { // gateway
					Param<?> p = device.getParam(OIDUtils.getFrom(OID_ETHERNET_GATEWAY));
					if (p != null) {
						p.setValue(device, value, 0, UpdateType.Report);
					}	
				}
	    }
 		// Handles frames of three or more bytes: 0x0a control frames, the 0x12 menu state, and
 		// 0x20/0x22 frames. In the 0x20/0x22 frames, byte 1 is a parameter code, byte 2 holds the
 		// value bits, and the optional byte 3 is the complement of the bits the frame carries.
 		if (inBytes.length >= 3) {
 			if (inBytes[0] == 0x0a && inBytes[1] == 1) { // camera control
				Param<?> p = device.getParam(OIDUtils.getFrom(OID_CONTROL_ENABLED));
				if (p != null) {
					// Only 0xff counts as enabled; 0xfe or 0x01 report 0.
					int value = ((0xff & inBytes[2]) == 0xff) ? 1 : 0 ;
					p.setValue(device, (value), 0, UpdateType.Report);
				}	
				// Whatever the frame says, a camera-control frame also reports iris control as 0.
				// An iris enable therefore has to arrive after it, in a 0x0a/0x03 frame, to be
				// reported.
				p = device.getParam(OIDUtils.getFrom(OID_IRIS_CONTROL_ENABLED));
				if (p != null) {
					p.setValue(device, 0, 0, UpdateType.Report);
				}	
 				
 			} else if (inBytes[0] == 0x0a && inBytes[1] == 3) { // iris control
				Param<?> p = device.getParam(OIDUtils.getFrom(OID_IRIS_CONTROL_ENABLED));
				if (p != null) {
					int value = ((0xff & inBytes[2]) == 0xff) ? 1 : 0 ;
					p.setValue(device, (value), 0, UpdateType.Report);
				}
 			
 			} else if (inBytes[0] == 0x12) { // menu stuff
 				switch (inBytes[1]) {
 				case 0x0e: // menu
 					Param<?> p = device.getParam(OIDUtils.getFrom(OID_MENU_ON));
 					if (p != null) {
 						// Any of the low three bits marks the menu as on. For example, 0x02, the
 						// bit OID_MENU_ON sends, reports 1.
 						p.setValue(device, ((inBytes[2] & 0x07) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				}
 			} else if (inBytes[0] == 0x20 || inBytes[0] == 0x22) { // extra size
 				// pName and val are filled only by case 0x01, which leaves its store to the block
 				// after the switch; every other case writes its params directly. The guard used
 				// throughout is: length < 4, or (~inBytes[3] & bits) != 0. It applies a field when
 				// the frame has no fourth byte, or when at least one of that field's bits is clear
 				// in the fourth byte.
 				String pName = null;
 				Integer val = null;
 				switch (inBytes[1]) {
 				case (byte)0x83:
 					Param<?> p = device.getParam(OIDUtils.getFrom(OID_HDR_SELECT));
 					// HDR select uses the low two bits. With fourth byte 0xfc, ~0xfc & 0x03 is 3,
 					// so the field is applied.
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x03) != 0)) {
 						p.setValue(device, (inBytes[2] & 0x03), 0, UpdateType.Report);
 					}
 					break;
 					
 				case 0x00:
 					// Code 0x00 carries four params, and each is updated only if its own bits pass
 					// the fourth-byte guard. A frame with fourth byte 0xC7, as sent for an ECC
 					// change, gives ~0xC7 = 0x38, so only ECC is updated.
 					p = device.getParam(OIDUtils.getFrom(OID_ND_FILTER));
 					if (p != null  && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
						p.setValue(device, 0xff & (inBytes[2] & 0x07), 0, UpdateType.Report);
					}	
 					p = device.getParam(OIDUtils.getFrom(OID_ECC_FILTER));
 					if (p != null   && (inBytes.length < 4 || (~inBytes[3] & 0x38) != 0)) {
						p.setValue(device, 0xff & ((inBytes[2] & 0x38) >> 3), 0, UpdateType.Report);
					}	
 					p = device.getParam(OIDUtils.getFrom(OID_FILTER_MODE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
						int value = 0;
						if ((inBytes[2] & 0x40) == 0) {
							value = 0;
						} else {
							value = 1;
						}
						p.setValue(device, value, 0, UpdateType.Report);
					}	
 					p = device.getParam(OIDUtils.getFrom(OID_CAP_ON));
 					if (p != null  && (inBytes.length < 4 || (~inBytes[3] & 0x80) != 0)) {
						p.setValue(device, ((inBytes[2] & 0x80) == 0 ? 0 : 1), 0, UpdateType.Report);
					}	
 					break;
 					
 				case 0x01:
					pName = OID_MASTERGAIN_PRESET;
 					// The preset is skipped only when the fourth byte is 0xff. The value byte is
 					// masked with 0xcf: 0x80 reports -6, 0x40 reports -3, and anything else is
 					// multiplied by 3. So 3 reports 9, undoing the division applied when sending.
 					if (inBytes.length < 4 || (~inBytes[3] & 0xff) != 0) {
	 					int checkValue = 0xcf & inBytes[2];
						if (checkValue == 0x80) {
							val = -6;
						} else if (checkValue == 0x40) {
							val = -3;
						} else {
							val = checkValue * 3;
						}
 					}
 					break;
 					
 					
 				case 0x04: 
 					p = device.getParam(OIDUtils.getFrom(OID_IRIS_AUTO));
 					// Code 0x04 carries iris auto (0x02), master gain mode (0x20), white balance
 					// mode (0x0C, shifted down by 2) and auto knee (0x80), each under its own
 					// guard.
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x02) != 0)) {
 						p.setValue(device,( (0x02 & inBytes[2]) != 0 ? 1 : 0), 0, UpdateType.Report);
 					}
 					
 					p = device.getParam(OIDUtils.getFrom(OID_MASTER_GAIN_MODE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x20) != 0)) {
 						p.setValue(device,( (0x20 & inBytes[2]) != 0 ? 1 : 0), 0, UpdateType.Report);
 					}
 					
 					p = device.getParam(OIDUtils.getFrom(OID_WHITE_GAIN_MODE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x0C) != 0)) {
 						p.setValue(device,( (inBytes[2] & 0x0C) >> 2), 0, UpdateType.Report);
 					}
 					
 					p = device.getParam(OIDUtils.getFrom(OID_AUTO_KNEE_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x80) != 0)) {
 						p.setValue(device,( (inBytes[2] & 0x80) >> 7), 0, UpdateType.Report);
 					}
 					
 					break;
 				case 0x05:
 					p = device.getParam(OIDUtils.getFrom(OID_SHUTTER_MODE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
 						// If bit 0 is clear, shutter mode reports 0 whatever bits 1 and 2 hold.
 						// Otherwise the low patterns 1, 3 and 5 report 1, 2 and 3, and pattern 7
 						// reports nothing.
 						if ((inBytes[2] & 0x01) == 0) {
 							p.setValue(device, 0, 0, UpdateType.Report);
 						} else {
 							switch (inBytes[2] & 0x07) {
 							case 1:
 								p.setValue(device, 1, 0, UpdateType.Report);
 								break;
 							case 3:
 								p.setValue(device, 2, 0, UpdateType.Report);
 								break;
 							case 5:
 								p.setValue(device, 3, 0, UpdateType.Report);
 								break;
 							}
 						}
 					}
 					
 					p = device.getParam(OIDUtils.getFrom(OID_SHUTTER_PRE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x38) != 0)) {
 						// The & 0x07 after the shift drops the sign bits that >> copies in from a
 						// negative byte. So 0x90 (-112) shifts to -14, and masking gives 2.
 						p.setValue(device, (inBytes[2] >> 3) & 0x07, 0, UpdateType.Report);
 					}
 					break;
 				case 0x02: 	
 				case 0x03: 
 				case 0x06: 
 				case 0x07: 
					// value480 and aspect are declared under these labels but stay in scope for
					// every later case of the switch. When the switch jumps straight to case 0x25,
					// this initializer does not run, so that case assigns both variables before
					// reading them.
					int value480 = 1;
					Param<?> aspect;
 					switch (inBytes[1]) {
 					case 0x06:
	 					p = device.getParam(OIDUtils.getFrom(OID_FLARE_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x80) != 0)) {
	 						// Flare is reported inverted: a clear bit 0x80 means on. The other
	 						// four fields of code 0x06 are read from their bits directly.
	 						p.setValue(device,((inBytes[2] & 0x80) == 0 ? 1 : 0), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_SKIN_MASK_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x20) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x20) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_DETAIL_KNEE_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x02) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x02) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_SKIN_DETAIL_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x01) != 0)) {
	 						p.setValue(device,(inBytes[2] & 0x01), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_HIGH_CHROMA_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x04) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x04) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					break;
 					case 0x02: 	
	 					p = device.getParam(OIDUtils.getFrom(OID_GAMMA_ON));
	 					// For code 0x02, gamma, knee, white clip and detail are reported inverted
	 					// (a clear bit means on), while masking is reported directly from bit
	 					// 0x80. A frame echoing a gamma change has fourth byte 0xFD and passes
	 					// only the gamma guard. ~0xFD & 0x02 is 2, but ~0xFD & 0x04 is 0, so knee
	 					// and the other fields keep their values.
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x02) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x02) == 0 ? 1 : 0), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_KNEE_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x04) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x04) == 0 ? 1 : 0), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_WHITE_CLIP_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x08) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x08) == 0 ? 1 : 0), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_MASKING_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x80) != 0)) {
	 						p.setValue(device, ((inBytes[2] & 0x80) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					
	 					p = device.getParam(OIDUtils.getFrom(OID_DETAIL_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x10) != 0)) {
	 						p.setValue(device,((inBytes[2] & 0x10) == 0 ? 1 : 0), 0, UpdateType.Report);
	 					}
	 					break;
 					case 0x03:		
	 					p = device.getParam(OIDUtils.getFrom(OID_RED_TALLY_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x01) != 0)) {
	 						// Both tallies come from code 0x03: bit 0x01 for red and bit 0x02 for
	 						// green.
	 						p.setValue(device, ((inBytes[2] & 1) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					p = device.getParam(OIDUtils.getFrom(OID_GREEN_TALLY_ON));
	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x02) != 0)) { 						
	 						p.setValue(device, ((inBytes[2] & 2) == 0 ? 0 : 1), 0, UpdateType.Report);
	 					}
	 					break;
 					case 0x07:	
 						// 261 is the product name param
 						String productName = device.getParamValue(OIDUtils.getFrom(261), null);
 			        	// Code 0x07 is decoded only for the two product names that the sending
 			        	// side also tests; for other products it has no effect.
 			        	if ("AC-Z50-UCHR".equals(productName) || "DK-Z50".equals(productName)) {
 							p = device.getParam(OIDUtils.getFrom(OID_MON_ASPECT));
		 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
		 						// A set aspect bit reports aspect 1. When the output param is a
		 						// ParamInt, it also sets the output to 2 with a SetResponse
		 						// update, because 2 is the only output value that is sent with
		 						// this bit.
		 						int val2 = ((inBytes[2] & 0x40) == 0 ? 0 : 1); 
		 						p.setValue(device,val2, 0, UpdateType.Report);
		 						Param<?> p2 = device.getParam(OIDUtils.getFrom(OID_MON_OUT));
		 						if (p2 instanceof ParamInt && val2 == 1) {
		 							p2.setValue(device,2, 0, UpdateType.SetResponse);
		 						}
		 					}  
 			        	}
	 					break;
 					}
	 				break;
 				case 0x08:	
 					p = device.getParam(OIDUtils.getFrom(OID_BLACK_STRETCH_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x02) != 0)) {
 						p.setValue(device,((inBytes[2] & 0x02) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					
 					p = device.getParam(OIDUtils.getFrom(OID_BARS_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x01) != 0)) {
 						p.setValue(device, ((inBytes[2] & 1) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x09:	
 					p = device.getParam(OIDUtils.getFrom(OID_TEST_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x08) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x08) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x0a:
 			    	p = device.getParam(OIDUtils.getFrom(OID_SKIN_GATE_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x40) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x16:
 			    	p = device.getParam(OIDUtils.getFrom(OID_KNEE_SAT_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x01) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x01) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x18:
 			    	p = device.getParam(OIDUtils.getFrom(OID_U_GAMMA_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x10) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x10) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 			    	p = device.getParam(OIDUtils.getFrom(OID_BLACK_GAMMA_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x20) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x20) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 			    	p = device.getParam(OIDUtils.getFrom(OID_HDR_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x40) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x19:
 			    	p = device.getParam(OIDUtils.getFrom(OID_DETECT_GATE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x03) != 0)) {
 						p.setValue(device, (inBytes[2] & 0x03), 0, UpdateType.Report);
 					}
 			    	p = device.getParam(OIDUtils.getFrom(OID_IRIS_GATE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x10) != 0)) {
 						p.setValue(device, ((inBytes[2] & 0x10) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					break;
 				case 0x1b:	
 			    	p = device.getParam(OIDUtils.getFrom(OID_CHAR_DISP_ON));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x03) != 0)) {
 						// Character display reads bit 0x01 inverted, with a clear bit reporting
 						// on, while its guard tests bits 0x03.
 						p.setValue(device, ((inBytes[2] & 0x01) == 0 ? 1 : 0), 0, UpdateType.Report);
 					}
 					break;
 				case 0x1d:
 			    	p = device.getParam(OIDUtils.getFrom(OID_ALC_GATE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x70) != 0)) {
 						// The gate setting is bits 4 to 6 plus 1, so 0x20 reports 3. This reverses
 						// the -1 applied when sending.
 						p.setValue(device, ((inBytes[2] & 0x70) >> 4) + 1, 0, UpdateType.Report);
 					}
 					break;
 				case 0x20:
 			    	p = device.getParam(OIDUtils.getFrom(OID_CH1_SKIN_PHASE_TYPE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
 						p.setValue(device, (inBytes[2] & 0x07), 0, UpdateType.Report);
 					}
 					break;
 				case 0x21:
 			    	p = device.getParam(OIDUtils.getFrom(OID_CH2_SKIN_PHASE_TYPE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
 						p.setValue(device, (inBytes[2] & 0x07), 0, UpdateType.Report);
 					}        
 			    	break;
 				case 0x24:
 			    	p = device.getParam(OIDUtils.getFrom(OID_SCAN_RATE));
 					if (p != null) {
 						// Scan rate reads bits 0x01 and 0x10 together, and no fourth-byte guard
 						// applies. Raw 0x00, 0x01 and 0x10 report 0, 1 and 2; 0x11 matches none
 						// and leaves the param unchanged.
 						int val4 = (inBytes[2] & 0x11);
 						if (val4 == 0) {
 	 						p.setValue(device, (0), 0, UpdateType.Report);
 						} else if (val4 == 1) {
 	 						p.setValue(device, (1), 0, UpdateType.Report);
 						} else if (val4 == 16) {
 	 						p.setValue(device, (2), 0, UpdateType.Report);
 						} 
 					}
 					break;
 				case 0x25:    
 			        // Code 0x25 is decoded only for the two product names that the sending side
 			        // also tests. Monitor and SDI output each come from one bit. A clear bit
 			        // reports 0; a set bit reports 2 if the matching aspect param currently reads
 			        // 1, and 1 otherwise. So 2 can only be rebuilt once the aspect is known from
 			        // an earlier frame: code 0x07 for the monitor, or bit 0x80 of this frame for
 			        // SDI.
 			        String productName = device.getParamValue(OIDUtils.getFrom(261), null);
 			        	if ("AC-Z50-UCHR".equals(productName) || "DK-Z50".equals(productName)) {
 	 					p = device.getParam(OIDUtils.getFrom(OID_MON_OUT));
 	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x10) != 0)) {
 	 						value480 = 1;
 	 						aspect = device.getParam(OIDUtils.getFrom(OID_MON_ASPECT));
 	 						if (aspect instanceof ParamInt) {
 	 							if (((Number) aspect.getValue(0)).intValue() == 1) {
 	 								value480 = 2;
 	 							}
 	 						}
 	 						int setValue = ((inBytes[2] & 0x10) == 0 ? 0 : value480);
 	 						p.setValue(device, setValue, 0, UpdateType.Report);
 	 					}
 	 					p = device.getParam(OIDUtils.getFrom(OID_SDI_ASPECT));	
 	 					// SDI aspect is read before SDI output, so the output block below already
 	 					// sees any aspect carried by this same frame. A set aspect bit also sets
 	 					// the output param to 2 with a SetResponse update.
 	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x80) != 0)) {
 	 						int val2 = ((inBytes[2] & 0x80) == 0 ? 0 : 1); 
 	 						p.setValue(device,val2, 0, UpdateType.Report);
 	 						Param<?> p2 = device.getParam(OIDUtils.getFrom(OID_SDI_OUT));
 	 						if (p2 instanceof ParamInt && val2 == 1) {
 	 							p2.setValue(device,2, 0, UpdateType.SetResponse);
 	 						}
 	 					} 
 	 					p = device.getParam(OIDUtils.getFrom(OID_SDI_OUT));
 	 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
 	 						// Reset to 1 because the monitor block above may have left 2 in
 	 						// value480.
 	 						value480 = 1;
 	 						aspect = device.getParam(OIDUtils.getFrom(OID_SDI_ASPECT));
 	 						if (aspect instanceof ParamInt) {
 	 							if (((Number) aspect.getValue(0)).intValue() == 1) {
 	 								value480 = 2;
 	 							}
 	 						}
 	 						p.setValue(device, ((inBytes[2] & 0x40) == 0 ? 0 : value480), 0, UpdateType.Report);
 	 					}
 			        	}
 					break;
 				case 0x26:    
 					p = device.getParam(OIDUtils.getFrom(OID_AGC_LIMIT));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0xff) != 0)) {
 						// AGC limit is stored unsigned (0 to 255), unlike the ALC points below,
 						// which keep the signed byte. The guard skips it only when the fourth byte
 						// is 0xff.
 						p.setValue(device, (0xff & inBytes[2]), 0, UpdateType.Report);
 					}
 					break;
 				case 0x28:    
 					p = device.getParam(OIDUtils.getFrom(OID_LENS_FILE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
 						// The lens file is the low three bits plus 1, so raw 0 reports file 1.
 						p.setValue(device, (0x07 & inBytes[2]) + 1, 0, UpdateType.Report);
 					}
 					break;
 				case 0x2a:    
 					p = device.getParam(OIDUtils.getFrom(OID_ALC_PEAK_AVE));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x07) != 0)) {
 						p.setValue(device, (0x07 & inBytes[2]), 0, UpdateType.Report);
 					}
 					break;
 				case 0x32:
 			    	p = device.getParam(OIDUtils.getFrom(OID_AUTO_CHROMA));
 					// Code 0x32 applies no fourth-byte guard. Auto chroma (0x20), chroma
 					// saturation (0x10) and the two-bit detail source are updated from every such
 					// frame.
 					if (p != null ) {
 						p.setValue(device, ((inBytes[2] & 0x20) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}
 					
 			    	p = device.getParam(OIDUtils.getFrom(OID_CHROMA_SAT_ON));
 					if (p != null ) {
 						p.setValue(device, ((inBytes[2] & 0x10) == 0 ? 0 : 1), 0, UpdateType.Report);
 					}        
 			    	p = device.getParam(OIDUtils.getFrom(OID_DETAIL_SOURCE));
 					if (p != null ) {
 						p.setValue(device, inBytes[2] & 0x03, UpdateType.Report);
 					}        
 					break;
 				case 0x35:	
 			    	p = device.getParam(OIDUtils.getFrom(OID_SKIN_CH_SELECT));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x03) != 0)) {
 						p.setValue(device, (inBytes[2] & 0x03), UpdateType.Report);
 					}        
 			    	p = device.getParam(OIDUtils.getFrom(OID_SKIN_GATE_IND));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x40) != 0)) {
 						p.setValue(device,((inBytes[2] & 0x40) == 0 ? 0 : 1), UpdateType.Report);
 					}        
 					break;
 				case 0x3d:
 			    	p = device.getParam(OIDUtils.getFrom(OID_FAN_MODE));
 			    	if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x03) != 0)) {
 						// Along with fan mode, this block updates bit 0x04 of the alarm param. The
 						// bit is set when the whole value byte is 0, and cleared by XOR only if it
 						// is currently set. When its alarm byte is 0, the 0x12/0x13 alarm frame
 						// sets the same bit from the stored fan mode.
 						p.setValue(device, inBytes[2] & 0x03, UpdateType.Report);
 						// alarm bit 0x04 follows fan mode 0
 						Param<?> alarm = device.getParam(OIDUtils.getFrom("params.alarm"));
 						if (alarm instanceof ParamInt) {
	 						int alarmValue = ((Number) alarm.getValue(0)).intValue();
 							if (inBytes[2] == 0) {
 								alarm.setValue(device, alarmValue | 0x04, 0, UpdateType.Report);
 							} else if ((alarmValue & 0x04) != 0) {
 								alarm.setValue(device, alarmValue ^ 0x04, 0, UpdateType.Report);
 							}
 						}
 					}
 					break;
 				case 0x54:	
 			    	p = device.getParam(OIDUtils.getFrom(OID_ALC_LOW));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0xff) != 0)) {
 						// ALC points are stored as the signed byte, so 0xFD reports -3, matching
 						// the range the sending side checks.
 						p.setValue(device, (inBytes[2]), 0, UpdateType.Report);
 					}        
 					break;
 				case 0x55:
 			    	p = device.getParam(OIDUtils.getFrom(OID_ALC_MID));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0xff) != 0)) {
 						p.setValue(device, (inBytes[2]), 0, UpdateType.Report);
 					}        
 					break;
 				case 0x56:
 			    	p = device.getParam(OIDUtils.getFrom(OID_ALC_HIGH));
 					if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0xff) != 0)) {
 						p.setValue(device, (inBytes[2]), 0, UpdateType.Report);
 					}        
 					break;
 				case 0x57:
 		    		p = device.getParam(OIDUtils.getFrom(OID_MASKING_PRESET_TYPE));
 		    		if (p != null) {
 		    			// Masking preset type comes from bits 4 to 6 with no fourth-byte guard, so
 		    			// 0x30 reports 3.
 		    			p.setValue(device, 0xff & ((inBytes[2] >> 4) & 0x07), 0, UpdateType.Report);
 		    		}
 					break;
 				case 0x58:
 		    		p = device.getParam(OIDUtils.getFrom(OID_SKIN_ZOOM_DEPEND));
 		    		if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x01) != 0)) {
 		    			p.setValue(device, inBytes[2] & 0x01, 0, UpdateType.Report);
 		    		}
 		    		p = device.getParam(OIDUtils.getFrom(OID_SDI_MODE));
 		    		if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x10) != 0)) {
 		    			p.setValue(device, ((inBytes[2] & 0x10) == 0 ? 0 : 1), 0, UpdateType.Report);
 		    		}
 					break;
 				case 0x61: 
 		    		p = device.getParam(OIDUtils.getFrom(OID_MON_OUT));
 		    		if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0x0f) != 0)) {
 		    			// Code 0x61 carries monitor output in the low nibble and SDI output in the
 		    			// high nibble, the layout the sending side uses for products outside the
 		    			// two tested names. So 0x21 reports monitor 1 and SDI 2.
 		    			p.setValue(device, inBytes[2] & 0x0f, 0, UpdateType.Report);
 		    		}
 		    		p = device.getParam(OIDUtils.getFrom(OID_SDI_OUT));
 		    		if (p != null && (inBytes.length < 4 || (~inBytes[3] & 0xf0) != 0)) {
 		    			p.setValue(device, (inBytes[2] & 0xf0) >> 4, 0, UpdateType.Report);
 		    		}
 					break;
 				case 0x6a:
 			    	p = device.getParam(OIDUtils.getFrom(OID_PARALLEL_CONTROL_ENABLED));
 					if (p != null && inBytes.length >= 3) {
 						p.setValue(device, 0xff & inBytes[2], 0, UpdateType.Report);
 					}
 					break;
 					
 				default:
 					break;
 				}
 				// Performs the deferred store for case 0x01. If the guard rejected the frame, val
 				// stays null and nothing is written.
 				if (pName != null && val != null) {
 					Param<?> p = device.getParam(OIDUtils.getFrom(pName));
 					if (p != null) {
 						p.setValue(device, val, 0, UpdateType.Report);
 					}
 				}
 			}
 		}
 			
 			
	    	// Handles four-byte value frames: 0x30/0x32 for the main group, 0x44/0x46 for auto
	    	// levels and 0x54/0x56 for the second group. Most cases only choose pName and, where
	    	// the sending side scaled the value, rescale inBytes[2] in place; the shared store
	    	// after the switch then writes inBytes[2]. Cases with 16-bit or fractional values
	    	// store their result directly and clear pName.
	    	if (inBytes.length >= 4) {
	    		String pName = null;
    			switch (inBytes[0]) {
    			case 0x32:
    			case 0x30:
    				// Masked with 0xff so that codes 0x8c to 0xd1, which are negative as Java
    				// bytes, match their positive case labels. The other two groups switch on the
    				// raw byte because all their codes are below 0x80.
    				switch (0xff & inBytes[1]) {
    				case 0x00:
    					pName = OID_WHITE_GAIN_R;
    					break;
    				case 0x01:
    					pName = OID_WHITE_GAIN_G;
    					break;
    				case 0x02:
    					pName = OID_WHITE_GAIN_B;
    					break;
    				case 0x03:
    					pName = OID_GAMMA_R;
    					break;
    				case 0x04:
    					pName = OID_GAMMA_G;
    					break;
    				case 0x05:
    					pName = OID_GAMMA_B;
    					break;
    				case 0x06:
    					pName = OID_FLARE_R;
    					break;
    				case 0x07:
    					pName = OID_FLARE_G;
    					break;
    				case 0x08:
    					pName = OID_FLARE_B;
    					break;
    				case 0x09:
    					pName = OID_BLACK_R;
    					break;
    				case 0x0a:
    					pName = OID_BLACK_G;
    					break;
    				case 0x0b:
    					pName = OID_BLACK_B;
    					break;
    				case 0x0c:
    					pName = OID_KNEE_R;
    					break;
    				case 0x0d:
    					pName = OID_KNEE_G;
    					break;
    				case 0x0e:
    					pName = OID_KNEE_B;
    					break;
    				case 0x0f:
    					pName = OID_SLOPE_R;
    					break;
    				case 0x10:
    					pName = OID_SLOPE_G;
    					break;
    				case 0x11:
    					pName = OID_SLOPE_B;
    					break;
    				case 0x13:
    					pName = OID_WHITE_CLIP;
    					break;
    				case 0x25:
    					pName = OID_GAMMA_TABLE;
    					Param<?> p =  device.getParam(OIDUtils.getFrom(pName));
    					if (p != null) {
    						// The integer division happens before the float cast. Raw -48 gives 80
    						// / 16 = 5, reported as 3.0 + 5.0 * 0.5 = 5.5; raw -40 lands on the
    						// same step.
    						float val = (float)((inBytes[2] + 128)/16);
    						float value = (float)(3.0 + 5.0 * (val/10.0));
        					p.setValue(device, value, 0, UpdateType.Report);
    					}
    					// Cleared so the shared store below does not overwrite the float with the
    					// raw byte.
    					pName = null;
    					break;
    				case 0x27:
    					pName = OID_GAMMA_TOTAL;
    					break;
    				case 0x28:
    					pName = OID_KNEE_TOTAL;
    					break;
    				case 0x29:
    					pName = OID_SLOPE_TOTAL;
    					break;
    				case 0x2b:
    					pName = OID_MASTER_BLACK;
    					break;
    				case 0x2c:
    					pName = OID_DETAIL_LEVEL;
    					break;
    				case 0x2d:
    					pName = OID_BLACK_STRETCH;
    					// Undoes value * 8 - 128: raw 0 gives 128 / 8 = 16, and raw -128 gives 0.
    					inBytes[2] = (byte)((inBytes[2] + 128)/8);
    					break;
    				case 0x2e:
    					pName = OID_IRIS_CONTROL;
    					break;
    				case 0x34:
    					pName = OID_GL_PHASE;
    					p = device.getParam(OIDUtils.getFrom(pName));
    					if (p != null) {
    						// Reassembles the big-endian pair as a signed short and divides by 64,
    						// so 0xFF 0xC0 gives -64 and reports -1. Integer division truncates
    						// toward zero, so -65 would also report -1.
    						short val = (short)((0xff & inBytes[2]) << 8 | 0xff & inBytes[3]);
        					p.setValue(device, val /64, 0, UpdateType.Report);
    					}
    					pName = null;    					
    					break;
    				case 0x38:
    					pName = OID_SHUTTER_VAR;
    					p = device.getParam(OIDUtils.getFrom(pName));
    					if (p != null) {
    						// Shutter is the unscaled signed 16-bit value: 0x03 0xE8 reports 1000,
    						// and a high byte of 0x80 or more reports a negative number.
    						short val = (short)((0xff & inBytes[2]) << 8 | 0xff & inBytes[3]);
        					p.setValue(device, val, 0, UpdateType.Report);
    					}
    					pName = null; 
    					break;
    				case 0x39:
    					pName = OID_ALC_TRIM;
    					break;
    				case 0x3a:
    					pName = OID_IRIS_SPEED;
    					break;
    				case 0x3b:
    					pName = OID_IRIS_CLOSE_LIMIT;
    					break;
    				case 0x3c:
    					pName = OID_IRIS_OPEN_LIMIT;
    					break;
    				case 0x40:
    					pName = OID_MASKING_HUE_R;
    					// Halving in place undoes the doubling applied when sending. Java division
    					// truncates toward zero, so raw 21 reports 10 and raw -3 reports -1.
    					inBytes[2] /= 2;
    					break;
    				case 0x41:
    					pName = OID_MASKING_HUE_G;
    					inBytes[2] /= 2;
    					break;
    				case 0x42:
    					pName = OID_MASKING_HUE_B;
    					inBytes[2] /= 2;
    					break;
    				case 0x43:
    					pName = OID_MASKING_HUE_Y;
    					inBytes[2] /= 2;
    					break;
    				case 0x44:
    					pName = OID_MASKING_HUE_C;
    					inBytes[2] /= 2;
    					break;
    				case 0x45:
    					pName = OID_MASKING_HUE_M;
    					inBytes[2] /= 2;
    					break;
    				case 0x46:
    					pName = OID_MASKING_SAT_R;
    					inBytes[2] /= 2;
    					break;
    				case 0x47:
    					pName = OID_MASKING_SAT_G;
    					inBytes[2] /= 2;
    					break;
    				case 0x48:
    					pName = OID_MASKING_SAT_B;
    					inBytes[2] /= 2;
    					break;
    				case 0x49:
    					pName = OID_MASKING_SAT_Y;
    					inBytes[2] /= 2;
    					break;
    				case 0x4a:
    					pName = OID_MASKING_SAT_C;
    					inBytes[2] /= 2;
    					break;
    				case 0x4b:
    					pName = OID_MASKING_SAT_M;
    					inBytes[2] /= 2;
    					break;
    				case 0x4c:
    					pName = OID_LINEAR_RG;
    					inBytes[2] /= 2;
    					break;
    				case 0x4d:
    					pName = OID_LINEAR_GB;
    					inBytes[2] /= 2;
    					break;
    				case 0x4e:
    					pName = OID_LINEAR_BR;
    					inBytes[2] /= 2;
    					break;
    				case 0x4f:
    					pName = OID_LINEAR_GR;
    					inBytes[2] /= 2;
    					break;
    				case 0x50:
    					pName = OID_LINEAR_BG;
    					inBytes[2] /= 2;
    					break;
    				case 0x51:
    					pName = OID_LINEAR_RB;
    					inBytes[2] /= 2;
    					break;
    				case 0x52:
    					pName = OID_CHROMA_SAT_LEVEL;
    					inBytes[2] /= 2;
    					break;
    				case 0x53:
    					pName = OID_DETAIL_LEVEL_DEP;
    					break;
    				case 0x56:
    					pName = OID_DETAIL_PN_BALANCE;
    					// Maps the seven balance bytes back to 0 to 6. A byte not in the list is
    					// left as it is and stored raw under the balance param.
    					switch (0xff & inBytes[2]) {
    					case 0xa0:
    						inBytes[2] = 0;
    						break;
    					case 0xc0:
    						inBytes[2] = 1;
    						break;
    					case 0xe0:
    						inBytes[2] = 2;
    						break;
    					case 0x00:
    						inBytes[2] = 3;
    						break;
    					case 0x20:
    						inBytes[2] = 4;
    						break;
    					case 0x40:
    						inBytes[2] = 5;
    						break;
    					case 0x60:
    						inBytes[2] = 6;
    						break;
    					}
    					break;
    				case 0x57:
    					pName = OID_DETAIL_FREQ;
    					// Undoes the frequency mapping: raw 0 gives 128 / 32 + 13 = 17, raw -128
    					// gives 13, and raw 96 gives 20.
    					inBytes[2] = (byte)(((inBytes[2] + 128)/32) + 13);
    					break;
    				case 0x58:
    					pName = OID_CH1_SKIN_LEVEL;
    					break;
    				case 0x59:
    					pName = OID_CH1_SKIN_PHASE;
    					break;
    				case 0x5a:
    					pName = OID_CH1_SKIN_WIDTH;
    					break;
    				case 0x5b:
    					pName = OID_KNEE_WHITE;
    					break;
    				case 0x5c:
    					pName = OID_KNEE_BLACK;
    					break;
    				case 0x5d:
    					pName = OID_HIGH_CHROMA_R;
    					break;
    				case 0x5e:
    					pName = OID_HIGH_CHROMA_G;
    					break;
    				case 0x5f:
    					pName = OID_HIGH_CHROMA_B;
    					break;
    				case 0x67:
    					pName = OID_SKIN_MASK_SAT;
    					inBytes[2] /= 2;
    					break;
    				case 0x68:
    					pName = OID_SKIN_MASK_HUE;
    					inBytes[2] /= 2;
    					break;
    				case 0x6a:
    					pName = OID_CH2_SKIN_LEVEL;
    					break;
    				case 0x6b:
    					pName = OID_CH2_SKIN_PHASE;
    					break;
    				case 0x6c:
    					pName = OID_CH2_SKIN_WIDTH;
    					break;
    				case 0x6e:
    					pName = OID_GAIN_H;
    					break;
    				case 0x6f:
    					pName = OID_GAIN_V;
    					break;
    				case 0x70:
    					pName = OID_CRISP_H;
    					break;
    				case 0x71:
    					pName = OID_CRISP_V;
    					break;
    				case 0x73:
    					pName = OID_SKIN_THRESHOLD;
    					break;
    				case 0x77:
    					pName = OID_KNEE_DETAIL;
    					break;
    				case 0x78:
    					pName = OID_KNEE_SAT_LEVEL;
    					break;
    				case 0x8c:
    					pName = OID_SAW_RH;
    					break;
    				case 0x8d:
    					pName = OID_SAW_GH;
    					break;
    				case 0x8e:
    					pName = OID_SAW_BH;
    					break;
    				case 0x8f: 
    					pName = OID_SAW_RV;
    					break;
    				case 0x90:
    					pName = OID_SAW_GV;
    					break;
    				case 0x91: 
    					pName = OID_SAW_BV; 
    					break;
    				case 0x92:
    					pName = OID_PARA_RH;
    					break;
    				case 0x93: 
    					pName = OID_PARA_GH; 
    					break;
    				case 0x94: 
    					pName = OID_PARA_BH;
    					break;
    				case 0x95:
    					pName = OID_PARA_RV;      					
    					break;
    				case 0x96: 
    					pName = OID_PARA_GV;
    					break;
    				case 0x97:
    					pName = OID_PARA_BV;
    					break;
    				case 0xd0:
    					pName = OID_SKIN_SENS;
    					break;
    				case 0xd1:
    					pName = OID_SKIN_RANGE;
    					break;
    				}
    				break;
	    		
    			case 0x46:
    			case 0x44:
    				// Auto levels are converted here and stored as doubles. pName is cleared after
    				// each one so the shared store does not replace the result with the raw byte.
    				switch (inBytes[1]) {
    				case 0:
    					pName = OID_AUTO_BLACK_LEVEL;
						Param<?> p = device.getParam(OIDUtils.getFrom(pName));
						if (p != null) {
	    					// Raw 0 gives 120 / 240 * 12 = 6.0 and raw -120 gives 0.0, reversing
	    					// the send-side mapping.
	    					double val = inBytes[2] + 120;						
	    					double value = (val / 240.0) * 12.0;
	    					p.setValue(device, value, 0, UpdateType.Report);
    					}
    					pName = null;
    					break;
    				case 1:
    					pName = OID_AUTO_FLARE_LEVEL;
						p = device.getParam(OIDUtils.getFrom(pName));
						if (p != null) {
	    					// Raw 0 gives 120 / 247 * 24.7 = 12.0, matching a sent level of 12.
	    					double val = inBytes[2] + 120;						
	    					double value = (val / 247.0) * 24.7;
	    					p.setValue(device, value, 0, UpdateType.Report);
    					}
    					pName = null;
    					break;
    				case 2:
    					pName = OID_AUTO_GAMMA_LEVEL;
						p = device.getParam(OIDUtils.getFrom(pName));
						if (p != null) {
	    					// Raw 0 gives 128 / 255 * 25.5 + 42.2 = 55.0, and raw -128 gives 42.2.
	    					double val = inBytes[2] + 128;						
	    					double value = (val / 255.0) * 25.5 + 42.2;
	    					p.setValue(device, value, 0, UpdateType.Report);
    					}
    					pName = null;
    					break;
    				}
					break;

    			case 0x56:
    			case 0x54:
    				switch (inBytes[1]) {
    				case 0x00:
    					pName = OID_MASKING_HUE_RM;
    					inBytes[2] /= 2;
    					break;
    				case 0x01:
    					pName = OID_MASKING_HUE_MB;
    					inBytes[2] /= 2;
    					break;
    				case 0x02:
    					pName = OID_MASKING_HUE_BC;
    					inBytes[2] /= 2;
    					break;
    				case 0x03:
    					pName = OID_MASKING_HUE_CG;
    					inBytes[2] /= 2;
    					break;
    				case 0x04:
    					pName = OID_MASKING_HUE_GY;
    					inBytes[2] /= 2;
    					break;
    				case 0x05:
    					pName = OID_MASKING_HUE_YR;
    					inBytes[2] /= 2;
    					break;
    				case 0x06:
    					pName = OID_MASKING_SAT_RM;
    					inBytes[2] /= 2;
    					break;
    				case 0x07:
    					pName = OID_MASKING_SAT_MB;
    					inBytes[2] /= 2;
    					break;
    				case 0x08:
    					pName = OID_MASKING_SAT_BC;
    					inBytes[2] /= 2;
    					break;
    				case 0x09:
    					pName = OID_MASKING_SAT_CG;
    					inBytes[2] /= 2;
    					break;
    				case 0x0a:
    					pName = OID_MASKING_SAT_GY;
    					inBytes[2] /= 2;
    					break;
    				case 0x0b:
    					pName = OID_MASKING_SAT_YR;
    					inBytes[2] /= 2;
    					break;
    				case 0x0d:
    					pName = OID_U_GAMMA_TABLE;
    					// Maps the seven table bytes back to values from 50 to 90. Any other byte
    					// clears pName, so nothing is stored.
    					switch (0xff & inBytes[2]) {
    					case 0x00:
    						inBytes[2] = 70;
    						break;
    					case 0x20:
    						inBytes[2] = 65;
    						break;
    					case 0x40:
    						inBytes[2] = 50;
    						break;
    					case 0x80:
    						inBytes[2] = 90;
    						break;
    					case 0xa0:
    						inBytes[2] = 85;
    						break;
    					case 0xc0:
    						inBytes[2] = 80;
    						break;
    					case 0xe0:
    						inBytes[2] = 75;
    						break;
    					default:
    						pName = null;
    						break;
    					}
    					break;
    				case 0x15:
    					pName = OID_AUTO_CHROMA_LEVEL;
    					break;
    				case 0x16:
    					pName = OID_BLACK_GAMMA_R;
    					break;
    				case 0x17:
    					pName = OID_BLACK_GAMMA_G;
    					break;
    				case 0x18:
    					pName = OID_BLACK_GAMMA_B;
    					break;
    				case 0x19:
    					pName = OID_BLACK_M;
    					break;
    				case 0x1a:
    					pName = OID_GAMMA_RANGE;
    					break;
    				}
    				break;
    			}
			// The shared store passes inBytes[2], after any in-place rescaling above, as a signed
			// byte, so raw 0xF0 is written as -16.
			if (pName != null) {
					Param<?> p = device.getParam(OIDUtils.getFrom(pName));
					if (p != null) {
						p.setValue(device, inBytes[2],0, UpdateType.Report);
					}
	    		}
    		}
	    	
	    	// Handles information frames of three or more bytes: 0x1a/0x09 branding, the 0x12
	    	// identity, alarm, refresh and f-stop frames, and the 0x40 refresh trigger.
	    	if (inBytes.length > 2) {
	    		if (inBytes[0] == 0x1a && inBytes[1] == 0x9) {
	    			String manufacturer;
	    			String buttonBg;
	    			String buttonFg;
	    			String sceneWord;
	    			// Byte 2 values 3 and 4 select one set of manufacturer, button-colour and
	    			// scene-word strings; any other value selects the second set. The 0x12/0x00
	    			// branch reads the manufacturer written here to choose model names, so a model
	    			// frame that arrives before this one gets the default names.
	    			switch (inBytes[2]) {
	    			case 3:
	    				manufacturer = "Acme Broadcast";
	    				buttonBg = "#C2FF5D";
	    				buttonFg = "#000000";
	    				sceneWord = "FlashBack";
	    				break;
	    			case 4:
	    				manufacturer = "Acme Broadcast";
	    				buttonBg = "#C2FF5D";
	    				buttonFg = "#000000";
	    				sceneWord = "FlashBack";
	    				break;
	    			default:
	    				manufacturer = "Hitachi";
	    				buttonBg = "#selectbg";
	    				buttonFg = "#selectfg";
	    				sceneWord = "Scene";
	    				break;
	    			}
	    			Param<?> p = device.getParam(OIDUtils.getFrom("params.manufacturer"));
					if (p != null) {
						p.setValue(device, manufacturer, 0, UpdateType.Report);
					}
	    			p = device.getParam(OIDUtils.getFrom("params.buttonbg"));
					if (p != null) {
						p.setValue(device, buttonBg, 0, UpdateType.Report);
					}
	    			p = device.getParam(OIDUtils.getFrom("params.buttonfg"));
					if (p != null) {
						p.setValue(device, buttonFg, 0, UpdateType.Report);
					}
					p = device.getParam(OIDUtils.getFrom("params.sillystuff.sceneword"));
					if (p != null) {
						p.setValue(device, sceneWord, 0, UpdateType.Report);
					}
 
	    		} else if (inBytes[0] == 0x12) {
	    			switch (inBytes[1]) {
				    case 0x00:
				    	{
						Param<?> p = device.getParam(OIDUtils.getFrom("0x105"));
						if (p != null) {
							// The model param gets a hexadecimal rendering of byte 2 unless the
							// code appears in the table below.
							String value = "0x" + Integer.toHexString(inBytes[2]).toUpperCase();
							switch (0xff & inBytes[2]) {
							
							case 0x78:
								value = "DK-H100";
								break;
							case 0x79:
								value = "DK-H200";
								break;
							case 0x7c:
								value = "DK-Z50";
								break;
							case 0xc0:
								value = "SK-HD1000";
								break;
							case 0xc2:
								value = "SK-HD1000-S2";
								break;
							case 0xc4:
								value = "SK-HD1200";
								break;
							case 0xc5:
								value = "SK-HD1200-S2";
								break;
							case 0xc7:
								value = "SK-HD1500-S2";
								break;
							case 0xc8:
								value = "Z-HD5000";
								break;
							case 0xc9:
								value = "Z-HD6000";
								break;
							case 0xca:
								value = "SK-HD1300";
								break;
							case 0xcb:
								value = "SK-HD1300-S2";
								break;
							case 0xcc:
								value = "SK-HD4000";
								break;
							case 0xd0:
								value = "SK-HD2000";
								break;
							case 0xd2:
								value = "SK-HD2200";
								break;
							case 0xd7:
								value = "SK-UHD7000";
								break;
							}
							// If the manufacturer param holds the string the 0x1a/0x09 branch
							// writes for byte 2 values 3 and 4, codes 0x79 and 0x7c are renamed to
							// MODEL_AC_H200 and MODEL_AC_Z50.
							Param<?> manP = device.getParam(OIDUtils.getFrom("params.manufacturer"));
							if (manP != null) {
								String man = manP.getValue(0).toString();
								if ("Acme Broadcast".equals(man)) {
									switch (0xff & inBytes[2]) {
									case 0x79:
										value = MODEL_AC_H200;
										break;
									case 0x7c:
										value = MODEL_AC_Z50;
										break;
									}
							 	}
							}
							p.setValue(device, value, 0, UpdateType.Report);
						}
				    	}
				    	break;
				    case 0x01:
					  {
						Param<?> p = device.getParam(OIDUtils.getFrom("params.cpu_version"));
						if (p != null) {
							// The version text runs from byte 2 to the end of the frame, with one
							// trailing zero byte dropped. So 0x12 0x01 'A' 'B' 0x00 yields "AB".
							// new String decodes with the platform default charset.
							int offset = 2;
							if (inBytes[inBytes.length - 1] == 0) {
								offset++;
							}
							p.setValue(device, new String(inBytes, 2, inBytes.length - offset), 0, UpdateType.Report);
						}
				    	}
				    	break;
				    case 0x02:
				    	{
						Param<?> p = device.getParam(OIDUtils.getFrom("paintbox.camera_id"));
						if (p != null) {
							// The camera id keeps every byte after the first two, including any
							// trailing zero.
							p.setValue(device, new String(inBytes, 2, inBytes.length - 2), 0, UpdateType.Report);
						}
				    	}
				    	break;
				    case 0x13:
					{
						Param<?> p = device.getParam(OIDUtils.getFrom("params.alarm"));
						if (p != null) {
							// A nonzero alarm byte is stored as a signed int, so 0x84 becomes
							// -124. A zero byte reports 0x04 when the fan mode param is a ParamInt
							// holding 0, and 0 otherwise, matching the fan-mode branch's rule for
							// bit 0x04.
							if (inBytes[2] != 0) {
								p.setValue(device, (int) inBytes[2], 0, UpdateType.Report);
							} else {
								Param<?> alarm = device.getParam(OIDUtils.getFrom("paintbox.fan_mode"));
								if (alarm instanceof ParamInt && 
										((Number) alarm.getValue(0)).intValue() == 0) {
									p.setValue(device, 0x04, 0, UpdateType.Report);
								} else {
									p.setValue(device, 0, 0, UpdateType.Report);
								}
							}
						}
					}
					break;
				    case 0x18:
				    	// Code 0x18 calls refreshAll(false) on the device's command sender when
				    	// the device is a CameraDevice that has one.
				    	if (device instanceof CameraDevice) {
				    		CommandSender cs = ((CameraDevice)device).getCommandSender();
				    		if (cs != null) {
				    			cs.refreshAll(false);
				    		}
				    	}
				    	break;
				    case 0x22:
				    	{
						Param<?> p = device.getParam(OIDUtils.getFrom("paintbox.iris.f_stop"));
						if (p != null && inBytes.length >= 4) {
							// The f-stop is a big-endian 16-bit count of tenths, and 0xffff and
							// 0xff00 are reported as text states instead. For example, 0x00 0x38
							// gives 56, reported as "F5.6", and 0x00 0x50 gives "F8.0" because
							// Double.toString keeps one decimal.
							int fStopInt = (0xff & inBytes[3]) | (0xff & inBytes[2]) << 8;
							if (fStopInt == 0xffff) {
								p.setValue(device, "CLOSED", 0, UpdateType.Report);
							} else if (fStopInt == 0xff00) {
								p.setValue(device, "NO LENS", 0, UpdateType.Report);
							} else {
								double fStop = (double)fStopInt / (double)10;
								String fStopStr = "F" + Double.toString(fStop);
								p.setValue(device, fStopStr, 0, UpdateType.Report);
							}
						}
					}
					break;
				    }
	    		} else if (inBytes[0] == 0x40) {
	    			// A 0x40 0x00 0x00 frame triggers the same refreshAll(false) as 0x12/0x18;
	    			// other byte 2 values do nothing.
	    			if (inBytes.length > 2 && inBytes[1] == 0) {
	    				switch(inBytes[2]) {
	    				case 0:
	       					if (device instanceof CameraDevice) {
			    				CommandSender cs = ((CameraDevice)device).getCommandSender();
			    				if (cs != null) {
			    					System.out.println("REFESH ALL!");
			    					cs.refreshAll(false);
			    				}
			    			}
	       					break;
	    				}
	    			}
	    		}
	    	}
		} catch (ParameterEncodingException pe) {
			// Encoding failures from the param setters are rethrown as IOException with the
			// original as the cause, so callers handle a single exception type.
			throw new IOException(pe);
		}
	   
   }

 
}
