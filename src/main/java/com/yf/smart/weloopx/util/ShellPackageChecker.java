/*
 * Runs the pm shell command that lists third-party packages and compares each output line, minus
 * its first eight characters, with the given name. Every line is printed to standard output. An IO
 * failure is printed and returns false, as does reaching the end without a match.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellPackageChecker {

    /**
     * 通过Shell方式判断是否安装包
     */
    public static boolean isThirdPartyPackageInstalled(Context context, String packageName){
        try {
            Process process = Runtime.getRuntime().exec("pm list package -3");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                System.out.println("MainActivity.runCommand, line="+line.substring(8,line.length()));
                if(packageName.equals(line.substring(8,line.length()))){
                    return true;
                }
            }
        } catch (IOException e) {
            System.out.println("MainActivity.runCommand,e="+e);
        }

        return false;
    }

}
