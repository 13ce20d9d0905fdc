package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Every item's name, description, level and stats, read from a tab-separated resource with one
 * item a line in id order. Lines starting with # are skipped.
 */
public final class ItemTable {
	public final String[] names, descriptions;
	public final short[] levelRequired;
	public final short[] statA, statB, statC, statD, statE;//加到生命上限、魔法上限、攻击、防御、第五项属性
	public final byte[] owner;//装备的部位 0~4
	public final byte[] slotType;//可装备的人物id，9为任何人

	public ItemTable(String path) {
		Vector rows = new Vector();
		String[] lines = split(read(path), '\n');
		for (int i = 0; i < lines.length; i++)
			if (lines[i].length() > 0 && lines[i].charAt(0) != '#')
				rows.addElement(split(lines[i], '\t'));
		int n = rows.size();
		names = new String[n];
		descriptions = new String[n];
		levelRequired = new short[n];
		statA = new short[n];
		statB = new short[n];
		statC = new short[n];
		statD = new short[n];
		statE = new short[n];
		owner = new byte[n];
		slotType = new byte[n];
		for (int i = 0; i < n; i++) {
			String[] f = (String[]) rows.elementAt(i);
			names[i] = f[0];
			descriptions[i] = f[1];
			levelRequired[i] = Short.parseShort(f[2]);
			statA[i] = Short.parseShort(f[3]);
			statB[i] = Short.parseShort(f[4]);
			statC[i] = Short.parseShort(f[5]);
			statD[i] = Short.parseShort(f[6]);
			statE[i] = Short.parseShort(f[7]);
			owner[i] = Byte.parseByte(f[8]);
			slotType[i] = Byte.parseByte(f[9]);
		}
	}

	private String read(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(new StringBuffer().append("无法读取").append(path).toString());
		}
	}

	private static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, i));
			start = i + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
