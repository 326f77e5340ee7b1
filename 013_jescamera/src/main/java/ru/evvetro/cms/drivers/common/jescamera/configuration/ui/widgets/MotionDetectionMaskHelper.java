package ru.evvetro.cms.drivers.common.jescamera.configuration.ui.widgets;

/**
 * Allow to change data mask view to desired.
 * Support work with little endian data views.
 */
public class MotionDetectionMaskHelper {
	
	/**
	 * Parse string little endian mask to array of boolean.
	 * @param mask
	 * @return binMask
	 */
	public static boolean[] parseMask(String mask){
		// Expects decimal values separated by ":". A part that is not a number throws
		// NumberFormatException. Each value gives 8 bits, lowest bit first.
		String[] strByteOfMask = mask.split(":");
		int countByteOfMask = strByteOfMask.length;
		int[] byteOfMask = new int[countByteOfMask];
		
		for(int i = 0; i < countByteOfMask; i++){
			byteOfMask[i] = Integer.valueOf(strByteOfMask[i]);
		}
		
		boolean[] binMask =  new boolean[countByteOfMask * 8];

		for(int i = 0; i < countByteOfMask; i++){
			binMask[i * 8] = ((byteOfMask[i] & 0x01) != 0);
			binMask[i * 8 + 1] = ((byteOfMask[i] & 0x02) != 0);
			binMask[i * 8 + 2] = ((byteOfMask[i] & 0x04) != 0);
			binMask[i * 8 + 3] = ((byteOfMask[i] & 0x08) != 0);
			binMask[i * 8 + 4] = ((byteOfMask[i] & 0x10) != 0);
			binMask[i * 8 + 5] = ((byteOfMask[i] & 0x20) != 0);
			binMask[i * 8 + 6] = ((byteOfMask[i] & 0x40) != 0);
			binMask[i * 8 + 7] = ((byteOfMask[i] & 0x80) != 0);
		}
	
		return binMask;
	}
	
	/**
	 * Return string little endian mask from int mask's array.
	 * Bytes are packed into 4-byte areas and unpacked back.
	 * @param mask 
	 * @param countByte 
	 * @return String seperated by ":" bitMask
	 */
	public static String getMask(int[] mask, int countByte){
		// Reads and writes mask[0..19], so the array must have at least 20 entries. The pack and
		// unpack round trip keeps only the low 8 bits of each entry.
		int areaByte = 5;
		int[] area = new int[areaByte];
		
		for(int i = 0; i < areaByte; i++){
			area[i] = mask[i * 4 + 0] & 0x000000ff;
			area[i] += (mask[i * 4 + 1] << 8) & 0x0000ff00; 
			area[i] += (mask[i * 4 + 2] << 16) & 0x00ff0000; 
			area[i] += (mask[i * 4 + 3] << 24) & 0xff000000; 
		}
		
		for(int i = 0; i < areaByte; i++){
			mask[i * 4 + 0] = (area[i]) & 0x000000ff; 
			mask[i * 4 + 1] = (area[i] & 0x0000ff00) >> 8; 
			mask[i * 4 + 2] = (area[i] & 0x00ff0000) >> 16; 
			mask[i * 4 + 3] = (area[i] & 0xff000000) >>> 24; 
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < countByte - 1; i++) {
			stringBuilder.append(mask[i]);
			stringBuilder.append(":");
		}
		stringBuilder.append(mask[countByte - 1]);
		return stringBuilder.toString();
	}
	
	/**
	 * Parse input mask to bits and pack it back to a string mask.
	 * @param mask inbound String mask
	 * @return String return mask
	 */
	public static String getReturnMask(String mask) {
		boolean binMask[] = parseMask(mask);
		int[] intMask = new int[binMask.length / 8 + 4]; // extra items for the 4-byte areas read by getMask
		for (int i = 0; i < binMask.length; i++) {
			if (binMask[i]) {
				intMask[i / 8] = (intMask[i / 8] | 1 << (i % 8));
			}
		}
		// The result has as many values as the input; the spare entries are never printed.
		return getMask(intMask, binMask.length / 8);
	}
}
