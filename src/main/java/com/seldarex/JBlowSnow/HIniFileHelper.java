/*
 * Loads an INI file into an ordered in-memory list of sections and comment lines, answers typed
 * lookups from that list, and writes the whole list back as text. setFile stores the path and
 * parses it; read_string, read_int and read_bool search only the list. write_string edits the list
 * and, while b_write_auto is set, rewrites the entire file through write_all. Comment lines are
 * kept in place, either as entries inside a section or as top-level nodes, so that write_all can
 * reproduce them.
 */
package com.seldarex.JBlowSnow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class HIniFileHelper
{
	/**
	 * Nodes in file order; a node with non-empty str_other is a top-level comment line, otherwise
	 * a named section holding its entries.
	 */
	public ArrayList<HIniFileNode> vt_node;
	public String strFile;
	public boolean b_write_as_unicode;
	/**
	 * Selects equals or equalsIgnoreCase for section and key names in read_string and
	 * write_string.
	 */
	public boolean b_case_sense;
	/**
	 * When set, read_string returns values trimmed of surrounding whitespace.
	 */
	public boolean b_trim_value;
	public boolean b_write_auto;//auto flushing to file.

	//public functions
	HIniFileHelper()
	{
		vt_node = new ArrayList<HIniFileNode>();
		strFile = new String();
		b_write_as_unicode = false;
		b_case_sense = true;
		b_trim_value = true;
		b_write_auto = true;
	}

	/**
	 * The return value of read_all is not checked; an unreadable file leaves the list empty
	 * because read_all clears it first.
	 */
	public void setFile(String str_file){
		strFile = str_file;
		read_all();
	}

	////////////read_xxx/////////////////
	public int read_all()
	{
		// Cleared before reading, so a failed read leaves no stale content.
		vt_node.clear();
		ArrayList<String> vt_str = new ArrayList<String>();
		if(read_lines_from_file(strFile,vt_str,this.b_write_as_unicode)!=0)
			return -1;

		StringHolder strSec = new StringHolder();
		StringHolder strKey = new StringHolder();
		StringHolder strValue = new StringHolder();
		StringHolder strOther = new StringHolder();
		// tNode collects the current section and joins vt_node only when the next header arrives
		// or the input ends, and only if it has a name.
		HIniFileNode tNode = new HIniFileNode();

		for(int i=0;i<vt_str.size();++i)
		{
			//if sec,new File Node
			if(get_section_name(vt_str.get(i),strSec)==0)
			{
				// Example: for the lines "[a]", "x=1", "[b]", reaching "[b]" pushes section a
				// holding x=1 and starts a fresh node. Key-value lines before the first header go
				// into the unnamed tNode and are dropped when its entries are cleared at the first
				// header.
				if(tNode.str_sec.length()>0)
				{
					vt_node.add(tNode);
					tNode = new HIniFileNode();
				}
				tNode.vt_kv.clear();
				tNode.str_sec = strSec.value;
				tNode.str_other = "";
			}
			else if(get_key_value(vt_str.get(i),strKey,strValue,strOther)==0)//if key other info
			{
				// Inside a section, comment text becomes an entry so write_all puts it back after
				// the same keys; before any header it becomes its own top-level node.
				if(strOther.value.length()>0)//other info
				{
					if(tNode.str_sec.length()>0)
					{
						HIniKeyValue t = new HIniKeyValue();
						t.str_other = strOther.value;
						tNode.vt_kv.add(t);
					}
					else
					{
						HIniFileNode node=new HIniFileNode();
						node.str_other = strOther.value;
						vt_node.add(node);
					}
				}
				else
				{
					HIniKeyValue t=new HIniKeyValue();
					t.str_key = strKey.value;
					t.str_value = strValue.value;
					tNode.vt_kv.add(t);
				}
			}
			else
			{
				// Only blank or whitespace-only lines reach here, so they are not kept and are not
				// written back.
				continue;
			}
		}
		if(tNode.str_sec.length()>0)//the last one
		{
			vt_node.add(tNode);
		}
		return 0;
	}

	/**
	 * Sections are written as "[name]" followed by their entries in order, and comment nodes as
	 * their raw text; returns 0 or -1 from write_lines_to_file.
	 */
	public int write_all(){
		ArrayList<String> vt_str = new ArrayList<String>();
		for(int i=0;i<vt_node.size();++i)
		{
			if(vt_node.get(i).str_other.length()<=0)//key-value
			{
				vt_str.add("["+vt_node.get(i).str_sec+"]");
				for(int j=0;j<vt_node.get(i).vt_kv.size();++j)
				{
					if(vt_node.get(i).vt_kv.get(j).str_other.length()>0)
					{
						vt_str.add( vt_node.get(i).vt_kv.get(j).str_other   );
					}
					else//key =value
					{
						vt_str.add( vt_node.get(i).vt_kv.get(j).str_key+"="+vt_node.get(i).vt_kv.get(j).str_value  );
					}
				}
			}
			else
			{
				vt_str.add( vt_node.get(i).str_other   );
			}
		}

		return write_lines_to_file(strFile,vt_str,this.b_write_as_unicode);
	}

	/////////////
	public int read_string(String str_sec,String str_key,StringHolder str_value)//if not have,return str_value=""
	{
		// Set first so callers get an empty string on a miss.
		str_value.value="";
		for(int i=0;i<vt_node.size();++i)
		{
			if(vt_node.get(i).str_other.length()<=0)
			{
				System.out.println("vt_node.get(i).str_sec:"+vt_node.get(i).str_sec);
				// Only the first matching key in the first matching section is returned; later
				// duplicates are never reached.
				if( (this.b_case_sense==true?
					vt_node.get(i).str_sec.equals(str_sec):
					vt_node.get(i).str_sec.equalsIgnoreCase(str_sec)
				))
				{
					for(int j=0 ; j<vt_node.get(i).vt_kv.size() ; j++)
					{
						// Entries that hold comment text have empty keys and are skipped.
						if( vt_node.get(i).vt_kv.get(j).str_other.length()==0 &&
							(this.b_case_sense==true?
							vt_node.get(i).vt_kv.get(j).str_key.equals(str_key):
							vt_node.get(i).vt_kv.get(j).str_key.equalsIgnoreCase(str_key)
							) )
						{
					
							if(this.b_trim_value==true)
								str_value.value = vt_node.get(i).vt_kv.get(j).str_value.trim();
							else
								str_value.value = vt_node.get(i).vt_kv.get(j).str_value;
							return 0;
						}
					}
				}
			}
		}
		return -1;
	}
	public int read_int(String str_sec,String str_key,IntegerHolder n_value)//if not have or not a number,return n_value=0
	{
		// n_value stays 0 on every failure path.
		n_value.value = 0;
		StringHolder strValue=new StringHolder();
		if(read_string(str_sec,str_key,strValue)==0)
		{
			if(this.b_trim_value==true)
				strValue.value = strValue.value.trim();
			try{
				// Example: a stored " 42 " becomes "42" and then 42; "4a" throws, and the method
				// returns -1 with the value still 0.
				n_value.value = Integer.parseInt(strValue.value);
			}catch(NumberFormatException e){
				return -1;
			}
			return 0;
		}
		return -1;
	}
	public int read_bool(String str_sec,String str_key,BooleanHolder b_value)//if not have,return b_value=false
	{
		b_value.value=false;
		IntegerHolder n_value = new IntegerHolder();
		int n_ret;
		if((n_ret = this.read_int(str_sec, str_key, n_value))!=0)
			return n_ret;
		// Any non-zero integer counts as true; text such as "true" fails parsing, so the method
		// returns -1 with false.
		b_value.value = n_value.value!=0;
		return 0;
	}

	////////////////write_xxx/////////////////
	public int write_string(String str_sec,String str_key,String str_value)
	{
		// Empty section or key names return -100 before anything is changed.
		if(str_sec.length()==0)return -100;//yn_null_is_wrong
		if(str_key.length()==0)return -100;//yn_null_is_wrong
		for(int i=0;i<this.vt_node.size();i++)
		{
			if(vt_node.get(i).str_other.length()<=0)
				if( this.b_case_sense==true?
					vt_node.get(i).str_sec.equals(str_sec):
					vt_node.get(i).str_sec.equalsIgnoreCase(str_sec))
				{
					for(int j=0;j<vt_node.get(i).vt_kv.size();++j)
					{
						if(vt_node.get(i).vt_kv.get(j).str_other.length()==0)
						if( this.b_case_sense==true?
							vt_node.get(i).vt_kv.get(j).str_key.equals(str_key):
							vt_node.get(i).vt_kv.get(j).str_key.equalsIgnoreCase(str_key) )
						{
							boolean yn_write_auto_mark = vt_node.get(i).vt_kv.get(j).str_value!=str_value;
							vt_node.get(i).vt_kv.get(j).str_value = str_value;
							// The file is rewritten only when auto-write is on and
							// yn_write_auto_mark is set.
							if(this.b_write_auto && yn_write_auto_mark)
							{
									this.write_all();
							}
							return 0;
						}
					}
				}
        }
        //////////////
        for(int i=0;i<this.vt_node.size();++i)
        {
			// Reached only when the key is absent, so it is added to the first section with a
			// matching name.
			if(vt_node.get(i).str_other.length()>0)continue;
			if( this.b_case_sense==true?
                vt_node.get(i).str_sec.equals(str_sec):
                vt_node.get(i).str_sec.equalsIgnoreCase(str_sec))
            {
				HIniKeyValue vkv = new HIniKeyValue();
				vkv.str_key = str_key;
				vkv.str_value = str_value;
				// Existing entries are copied and re-added after the new one, so the new key comes
				// first: writing x=1 into [a] holding y=2 gives x=1, y=2.
				ArrayList<HIniKeyValue> vvkv = new ArrayList<HIniKeyValue>(this.vt_node.get(i).vt_kv);
                vt_node.get(i).vt_kv.clear();
                vt_node.get(i).vt_kv.add(vkv);
				for(int x=0;x<vvkv.size();++x)
					vt_node.get(i).vt_kv.add( vvkv.get(x) );
				if(this.b_write_auto)
					this.write_all();
				return 0;
            }
        }

        ////////
		HIniFileNode vNode = new HIniFileNode();
        vNode.str_sec = str_sec;
        HIniKeyValue vvkv = new HIniKeyValue();
        vvkv.str_key = str_key;
        vvkv.str_value = str_value;
        vNode.vt_kv.add(vvkv);

        this.vt_node.add(vNode);
        if(this.b_write_auto)
            this.write_all();
        return 0;
	}

	public int write_int(String str_sec,
						String str_key,
						int n_value)
	{
		return write_string(str_sec,str_key,String.valueOf(n_value));
	}
	public int write_bool(String str_sec,
			String str_key,
			boolean b_value)
	{
		// Booleans are stored as 1 or 0, which read_bool parses back.
		int n_value = b_value?1:0;
		return write_int(str_sec,str_key,n_value);
	}

	//public toools functions
	public void delete_section(String str_sec)
	{
		// Matches with equals whatever b_case_sense says, and changes only the in-memory list
		// until write_all runs.
		for(int i=0;i<vt_node.size();++i)
		{
			if( vt_node.get(i).str_sec.equals(str_sec) )
				vt_node.remove(i);
		}
	}

	public void delete_other_info()
	{
		// Removes every comment line, both entries inside sections and top-level nodes; the --j
		// and --i step back after each remove so the element shifted into that index is still
		// checked.
		for(int i=0;i<vt_node.size();++i)
		{
			if(vt_node.get(i).str_other.length()<=0)//none other info,so work on key-value.
			{
				for(int j=0;j<vt_node.get(i).vt_kv.size();++j)
				{
					if(vt_node.get(i).vt_kv.get(j).str_other.length()>0)
					{
						vt_node.get(i).vt_kv.remove(j);
						--j;
					}
				}
			}
			else
			{
				vt_node.remove(i);
				--i;
			}
		}
	}

	//private functions
	public int get_section_name(String strValue,StringHolder strSec){
		strSec.value = "";
		// Trimming lets indented headers match, e.g. "  [db] " gives "db"; length under 3 returns
		// -1, which also rejects "[]", and a line without both brackets returns -2.
		strValue = strValue.trim();
		if(strValue.length()<3)return -1;
		int n_str_size = strValue.length();

		if( strValue.charAt(0)!='[' || strValue.charAt(n_str_size-1)!=']' )
			return -2;
		for(int i=1;i<n_str_size-1;i++)
		{
			// The inner text is kept exactly, so "[ a ]" yields the name " a ".
			strSec.value += strValue.charAt(i);
		}
		return 0;
	}

	public int get_key_value(String strValue,StringHolder strKey,StringHolder strValue1,StringHolder strOther)
	{
		strKey.value = "";
		strValue1.value = "";
		strOther.value = "";

		//find the first char
		int n_first_char_value = 0x00;
		int i=0;
		for(;i<strValue.length();++i)
		{
			if( !(strValue.charAt(i)==' ' || strValue.charAt(i)=='\t') )
			{
				n_first_char_value = strValue.charAt(i);
				break;
			}
		}
		// Still 0 only when the line is empty or holds only spaces and tabs.
		if(n_first_char_value==0x00)
			return -1;
		// Lines whose first non-blank character is ';' or '#' are comments, stored whole with
		// their indentation.
		if( n_first_char_value == ';' || n_first_char_value =='#' )
		{
			strOther.value = strValue;
			return 0;
		}
		//if the strValue is a key-value string,get the key and value
		boolean yn_finded = false;
		for(;i<strValue.length();++i)
		{
			char ch = strValue.charAt(i);
			// Only the first '=' splits; for "k = a=b" the key trims to "k" and the value is "
			// a=b", whose leading space is removed only on read with b_trim_value.
			if(ch=='='&&yn_finded==false)
			{
				yn_finded = true;

			}
			else
			{
				if(yn_finded)
					strValue1.value = strValue1.value +ch;
				else
					strKey.value = strKey.value + ch;
			}
		}
		// A line with no '=' or with a blank key such as "=x" is kept as comment text so it
		// round-trips unchanged.
		if(yn_finded)
		{
			String str_trimed = strKey.value.trim();
			if( str_trimed.length()>0 )//handle strKey
			{
				strKey.value = str_trimed;
				strOther.value = "";
				return 0;
			}
		}
		//it is not a key,make it as other info.
		strKey.value = "";
		strValue1.value = "";
		strOther.value = strValue;
		return 0;
	}

	//static public functions
	static public int read_lines_from_file(String strFile,ArrayList<String> vt_str,Boolean yn_is_unicode_as_result){
		vt_str.clear();
		File file = new File(strFile);
		InputStream input;
		try{
			input = new FileInputStream(file);//读文件流
			byte b1[] = new byte[2];
			input.read(b1,0,2);
			Boolean yn_is_unicode_file=false;
			//判断是否为unicode文件
			if((b1[0]&0xff)==255&&(b1[1]&0xff)==254)
				yn_is_unicode_file = true;
			else
			{
				//不是unicode文件:这两个字节是第一行的,从头读
				input.close();
				input = new FileInputStream(file);
			}
			ArrayList<Byte> vt_b = new ArrayList<Byte>();
			String strTmp = new String();
			while(input.available()>0)
			{
				if(yn_is_unicode_file==true)
				{
					byte [] b_cache = new byte[2];
					input.read(b_cache);

					// Zero units and bytes are skipped and never become part of a line.
					if(b_cache[0]==0 && b_cache[1] == 0) continue;
					String tmpcache = new String(b_cache,"UTF-16LE");
					if (tmpcache.equals("\r") || tmpcache.equals("\n"))
					{
						if(strTmp.length()>0)
						{
							vt_str.add(strTmp);
							strTmp = "";
						}
					}
					else strTmp = strTmp + tmpcache;
				}
				else
				{
					int i_temp = input.read();
					if(i_temp==0)continue;
					if(i_temp!=13 && i_temp!=10)
						vt_b.add((byte) i_temp);
					else
					{
						if(vt_b.size()>0)
						{
							byte [ ] btemp = new byte[vt_b.size() ];
							Iterator<Byte> it = vt_b.iterator();
							for(int i=0;it.hasNext();i++)
								btemp[i]=it.next();
							// Non-mark files are decoded with the platform default charset.
							vt_str.add(new String(btemp));
							vt_b.clear();
						}
					}
				}
            }
			// Keeps a final line that has no line break after it.
			if(yn_is_unicode_file)
			{
				if(strTmp.length()>0)
					vt_str.add(strTmp);
			}
			else
				if(vt_b.size()>0)//处理最后一行,保证最后一行有'\n\r'也能读到.
				{
					byte [ ] btemp = new byte[vt_b.size() ];
					Iterator<Byte> it = vt_b.iterator();
					for(int i=0;it.hasNext();i++)
						btemp[i]=it.next();
					vt_str.add(new String(btemp));
					vt_b.clear();
				}
            input.close();
        }catch(Exception e){
        	// Any exception, including a missing file, is printed and reported as -1; vt_str may
        	// already hold lines read before the failure.
        	System.out.println(e);
        	return -1;
        }
        return 0;
    }
	
	/**
	 * Creates or truncates the file and writes each line encoded with getBytes(), the platform
	 * default charset, followed by CRLF; returns 0, or -1 after printing an exception.
	 */
	static public int write_lines_to_file(String strFile,ArrayList<String> vt_str,boolean yn_write_as_unicode_in_file){
		File f = new File(strFile);
        
		try{
		FileOutputStream fos = new FileOutputStream(f) ;  
        if(yn_write_as_unicode_in_file)
        {
            byte [] packet= new byte[] {};
            fos.write(packet);
        }
        
        for(int i=0;i<vt_str.size();i++)
        {
            if(yn_write_as_unicode_in_file)
            {
                fos.write( vt_str.get(i).getBytes() );
                fos.write(("\r\n").getBytes());
            }
            else
            {
                fos.write( vt_str.get(i).getBytes() );
                fos.write(("\r\n").getBytes());
            }
        }
        fos.close();
		}catch(Exception e){
			System.out.println(e);
			return -1;
		}
        return 0;
	}
	
	public void test(StringHolder str){
		str.value="test";
	}
	
	//////////////////////////////////
	//function test code(main() as follows)
	//////////////////////////////////
	public static void main(String [] args){
		System.out.println("test in");
		HIniFileHelper s_int_ini_file_ref = new HIniFileHelper();
		//get string from file first call.
		String strFile = "C:\\Program Files\\ExampleVendor\\ini\\Server.ini";
		// Parses the file once; the write below rewrites the whole file because b_write_auto
		// starts as true.
		s_int_ini_file_ref.setFile(strFile);

		StringHolder strHolder = new StringHolder();
		s_int_ini_file_ref.read_string("Thirdpart", 
										"thirdpartUsernameRule",
											strHolder);
		
		System.out.println(""+strHolder.value);
		
		s_int_ini_file_ref.write_string("Thirdpart", 
				"thirdpartUsernameRule", new String("new") );
	}
}
