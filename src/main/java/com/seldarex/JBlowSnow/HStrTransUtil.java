/*
 * Turns a string into a checked cipher text and back. enc packs each character into two bytes,
 * runs them through EncAlgRC4, encodes the bytes as text with HBsSamYi and appends an MD5 check
 * string. dec verifies that check string and then reverses the steps. Both sides replace an empty
 * key with mstr_def_pass and keep only its first 28 characters, so one key string gives the same
 * cipher key on both sides.
 */
package com.seldarex.JBlowSnow;

public class HStrTransUtil {
    static int mi_max_pass_len=28;//最大密钥长度
    static String mstr_def_pass="DEFAULT_PASS_PLACEHOLDER"; //默认密钥
    //将str加密成密文，并加上验证串
    static String enc(String str_i, String str_pass)
    {
        String    str_o = new String();
        //接口检测
        if (str_i.length() ==0)
        {
            return str_o;
        }

        //参数处理
        if (str_pass.length() ==0)
        {
            str_pass = mstr_def_pass;
        }
        if (str_pass.length() > mi_max_pass_len)
        {
            str_pass = str_pass.substring(0, mi_max_pass_len);
        }

        //加密
        EncAlgRC4 alg_rc4 = new EncAlgRC4();
        alg_rc4.EARC4Setup(str_pass);
        // to_memory without an end marker fills exactly length*2 bytes; for example, 5 characters
        // use 10 of these 20 bytes.
        byte p_out[] = new byte[str_i.length() * 2 + 10];
        int i_out_len = HStringUtil.to_memory(str_i, p_out,false);
        alg_rc4.EARC4Crypt(p_out, i_out_len);

        //编码
        HBsSamYi codec = new HBsSamYi();
        str_o = codec.en(p_out, i_out_len);
        // The 32-character uppercase hex MD5 of the encoded text is appended, so dec finds it as
        // the last 32 characters.
        String str_md5=HStringUtil.get_md5_std_format(str_o);
        str_o+=str_md5;

        return str_o;
    }
    //将密文解密成明文，并验证验证串
    static String dec(String str_i,String str_pass)
    {
        String str_o=new String();
        //判断传入参数是否满足要求
        if (str_i.length() <= 32)
        {
            return str_o;
        }
        String str_sl = HStringUtil.get_cut_last(str_i, 32);
        String str_key_out = HStringUtil.get_last(str_i, 32);
        String str_key = HStringUtil.get_md5_std_format(str_sl);
        // A wrong key still passes this check, because the check covers only the encoded text;
        // that key then yields other characters.
        if (!str_key.equals(str_key_out))
        {
            return str_o;
        }
        //参数处理
        if (str_pass.length() ==0)
        {
            str_pass = mstr_def_pass;
        }
        if (str_pass.length() > mi_max_pass_len)
        {
            str_pass=HStringUtil.resize(str_pass, mi_max_pass_len);
        }

        //解码
        HBsSamYi codec = new HBsSamYi();
        byte p_dec[] = new byte[str_sl.length() + 100];
        IntegerHolder left_len_out =new IntegerHolder();
        codec.de(str_sl, p_dec,left_len_out);
        //解密
        EncAlgRC4 alg_rc4 = new EncAlgRC4();
        alg_rc4.EARC4Setup(str_pass);
        // left_len_out holds the byte count that codec.de set, and only that many bytes are
        // decrypted and read back as characters.
        alg_rc4.EARC4Crypt(p_dec,left_len_out.value);
        str_o = HStringUtil.from_memory(p_dec, left_len_out.value);

        return str_o;
    }
    //测试代码
    public static void main(String[] args)
    {
        int i_n=0;
        int i_y=0;
        for (i_n=0;i_n<10000;i_n++)
        {
            String str_i=BSCommonUtil.make_rand_str();
            // Prints ok only if all 10000 random strings come back unchanged.
            if (str_i.equals(dec(enc(str_i,"samplekey"),"samplekey")))
                i_y++;
        }
        if (i_y==i_n)
            System.out.println("ok");
        else
            System.out.println("err");
    }
}
