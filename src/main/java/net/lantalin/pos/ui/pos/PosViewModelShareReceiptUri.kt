/*
 * Renders a receipt to a PNG bitmap, saves it in the app cache and returns a content URI that
 * other apps can be granted to read.
 */
package net.lantalin.pos.ui.pos

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlin.io.use

import net.lantalin.pos.data.print.ReceiptImage
import net.lantalin.pos.data.repo.PosRepository

suspend fun shareReceiptUri(r: Receipt, p: PosRepository.StoreProfile, context: Context): Uri {
    val bmp = ReceiptImage.build(
        r.order, r.items,
        ReceiptImage.Store(p.name, p.address, p.phone, p.footer, p.footerCode),
        r.payments,
    )
    // tulis ke cacheDir/shared lalu expose via FileProvider
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    // The file name uses the invoice number, so resharing the same order overwrites its earlier
    // image.
    val file = File(dir, "struk-${r.order.invoiceNo}.png")
    FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // Authority must match the declared FileProvider.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
