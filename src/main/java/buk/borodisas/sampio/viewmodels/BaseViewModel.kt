/*
 * Gives each view model a LocalProvider built from the Context passed to its constructor.
 */
package buk.borodisas.sampio.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel

import buk.borodisas.sampio.db.LocalProvider

open class BaseViewModel(context: Context) : ViewModel() {

    var dbProvider = LocalProvider(context)

}
