/*
 * Parses a UTF-8 resource into parallel arrays that are indexed by item id. The constructor reads
 * the whole text and splits it at each newline. It drops blank and # lines, then splits each line
 * at each tab and parses ten columns. An id is therefore a row's position among the kept lines.
 */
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
	public final short[] hp, mp, attack, defence, agility;//装备加到生命上限、魔法上限、攻击、防御、身法，药品恢复生命、魔法
	public final byte[] slot;//装备的部位 0~4
	public final byte[] owner;//可装备的人物id，9为任何人

	public ItemTable(String path) {
		Vector rows = new Vector();
		String[] lines = split(read(path), '\n');
		// Dropping lines here shifts later ids; a kept line with fewer than ten fields throws
		// ArrayIndexOutOfBoundsException below.
		for (int i = 0; i < lines.length; i++)
			if (lines[i].length() > 0 && lines[i].charAt(0) != '#')
				rows.addElement(split(lines[i], '\t'));
		int n = rows.size();
		names = new String[n];
		descriptions = new String[n];
		levelRequired = new short[n];
		hp = new short[n];
		mp = new short[n];
		attack = new short[n];
		defence = new short[n];
		agility = new short[n];
		slot = new byte[n];
		owner = new byte[n];
		for (int i = 0; i < n; i++) {
			String[] f = (String[]) rows.elementAt(i);
			names[i] = f[0];
			descriptions[i] = f[1];
			// Any field that is not a number throws NumberFormatException out of the constructor.
			levelRequired[i] = Short.parseShort(f[2]);
			hp[i] = Short.parseShort(f[3]);
			mp[i] = Short.parseShort(f[4]);
			attack[i] = Short.parseShort(f[5]);
			defence[i] = Short.parseShort(f[6]);
			agility[i] = Short.parseShort(f[7]);
			slot[i] = Byte.parseByte(f[8]);
			owner[i] = Byte.parseByte(f[9]);
		}
	}

	private String read(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, which stops the loop.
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
		// Each pass takes the text up to the next separator and the tail is added after the loop,
		// so "a\tb\t" gives three parts, the last one empty.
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
