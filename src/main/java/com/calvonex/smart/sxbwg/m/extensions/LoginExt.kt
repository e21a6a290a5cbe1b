/*
 * Persist one UserProfile per key as a Java-serialized file in the app's private files directory,
 * and treat that file's existence as the sign of a login.
 */
package com.calvonex.smart.sxbwg.m.extensions

import android.content.Context
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object LoginExt {


    /**
     * 判断是否登录过
     */
    fun isLogin(key:String): Boolean {
        // Only checks that the file exists; its contents are neither read nor validated.
        return  App.instance.getFileStreamPath(key).exists()
    }


    /**
     * 保存用户信息
     * @param user  用户信息
     */
    fun saveUserProfile(user: UserProfile,key:String) {
        saveObject(user, key)
    }


    /**
     * 读取用户信息
     */
    fun getUserInfo(key:String) : UserProfile{
        // Throws if the file is missing or unreadable, or if it holds an object that is not a
        // UserProfile.
        return getObject(key) as UserProfile
    }

    /**

     * 保存对象

     */
    @Throws(Exception::class)
    private fun saveObject(ser: Serializable,key: String) {

        // MODE_PRIVATE replaces any earlier file under the same key, so saving again overwrites
        // the stored profile.
        val fos = App.instance.openFileOutput(key, Context.MODE_PRIVATE)

        val oos = ObjectOutputStream(fos)

        oos.writeObject(ser)

        oos.flush()

        oos.close()

        fos.close()

    }


    /**

     * 读取对象

     */

    @Throws(Exception::class)
    private fun getObject(key: String): Serializable {
        App.instance.getFileStreamPath(key)
        val fis = App.instance.openFileInput(key)

        val ois = ObjectInputStream(fis)

        val saved = ois.readObject()

        ois.close()

        fis.close()

        return saved as Serializable
    }

}
